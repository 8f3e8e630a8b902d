/*
 * Decodes a laser distance meter's data packet into four display lines plus mode, location and a
 * raw fourth value, and builds the command bytes that select a measuring mode. releasePacket
 * normalizes the bytes, reads the error code, mode, location and unit index, unpacks four
 * big-endian 32-bit values and picks a unit for each line. It keeps all of this in fields that
 * GetLineText and datatoString read afterwards, so those helpers give correct text only during or
 * after releasePacket. getSendMsg builds a hex command string and turns it into bytes through
 * hexStringToByte.
 */
package com.norribex.client.Meterbox.Protocal;

import java.util.Locale;

public class ProtocaliLDM {
	int[] databuf, measuredata;
	String strUnit, strResultUnit, line1Unit, errorStr;
	int recMode, measureLocation, errorCode;
	String[] lineUnitArray;
	int markType;
	public iLDMObj releasePacket(byte[] buf) {
		databuf = new int[buf.length];
		for (int i = 0; i < buf.length; i++)
			databuf[i] = (buf[i] + 256) % 256;
		// markType is 0xF0 when no line shows the no-data mark, 0xFF on a device error, otherwise
		// the index of the first line that shows "- - -".
		markType = 0xF0;
		errorCode = databuf[4];
		if (errorCode != 0)
			markType = 0xFF;
		switch (errorCode) {
		case 204:
			errorStr = "Triangular Relationship";
			break;
		case 208:
			errorStr = "Over Range";
			break;
		case 255:
			errorStr = "Hardware Applause";
			break;
		default:
			break;
		}
		recMode = databuf[5];
		measureLocation = databuf[6];
		String unitArray[] = { " ", "m", "in", "in+", "ft", "ft&in" };
		// The packet needs at least 24 bytes, since the fourth value ends at index 23, and a unit
		// index above 5 throws ArrayIndexOutOfBounds.
		strUnit = unitArray[databuf[7]];
		measuredata = new int[4];
		for (int i = 0; i < 4; i++) {
			// Big-endian: bytes 00 00 03 E8 give 1000, which the "m" unit shows as "1.000m".
			measuredata[i] = ((databuf[i * 4 + 8] << 24) & 0xFF000000)
					| ((databuf[i * 4 + 9] << 16) & 0x00FF0000)
					| ((databuf[i * 4 + 10] << 8) & 0x0000FF00)
					| (databuf[i * 4 + 11] & 0x000000FF);
		}
		// Unit index 1 selects metric units; any other index selects feet units.
		if (measuredata[0] == 0xEFFFFFFF) {// empty first line: area or volume unit
			if (recMode == 21 || recMode == 22) {
				if (databuf[7] == 1)
					strUnit = "m²";
				else
					strUnit = "ft²";
			}
			if (recMode == 23 || recMode == 24) {
				if (databuf[7] == 1)
					strUnit = "m³";
				else
					strUnit = "ft³";
			}
		}
		// Modes 8 and 13 to 16 put an angle, stored in tenths of a degree, on the first line.
		if (recMode == 8 || recMode == 13 || recMode == 14
				|| recMode == 15 || recMode == 16)
			line1Unit = "°";
		else
			line1Unit = strUnit;

		switch (recMode) {
		case 3:
		case 21:
		case 22:
			if (databuf[7] == 1)
				strResultUnit = "m²";
			else
				strResultUnit = "ft²";
			break;
		case 4:
		case 23:
		case 24:
			if (databuf[7] == 1)
				strResultUnit = "m³";
			else
				strResultUnit = "ft³";
			break;
		default:
			strResultUnit = strUnit;
			break;
		}
		lineUnitArray = new String[] { line1Unit, strUnit, strUnit,
				strResultUnit };
		if (errorCode == 0) {
			int init = 0;
			// Modes 13 to 16 skip the first line because it holds an angle.
			if (recMode == 13 || recMode == 14 || recMode == 15
					|| recMode == 16) {
				init = 1;
			}
			for (int i = init; i < 4; i++) {
				if (measuredata[i] == 0xEFFFFFFE) {
					markType = i;
					break;
				}
			}
		}
		iLDMObj ildmobj = new iLDMObj();
		ildmobj.setRecMode(recMode);
		ildmobj.setMeasureLocation(measureLocation);
		ildmobj.setStrDataline1(GetLineText(0));
		ildmobj.setStrDataline2(GetLineText(1));
		ildmobj.setStrDataline3(GetLineText(2));
		ildmobj.setStrDataline4(GetLineText(3));
		ildmobj.setCADValue(measuredata[3]);
		return ildmobj;
	}

	/**
	 * Lengths arrive in thousandths of a metre; 0xEFFFFFFF renders as empty and 0xEFFFFFFE renders
	 * as "- - -".
	 */
	private String datatoString(int data, String strunit) {
		String tempString = null;
		if (data == 0xEFFFFFFF) {
			tempString = "";
		} else if (data == 0xEFFFFFFE) {
			tempString = "- - -";
		} else {
			if (strunit.equals("ft&in") || strunit.equals("in+")) {
				// Scales to thousandths of an inch: 1000 gives 39370, so feet is 3, 3370 remains,
				// inch is 3 and 370 remains, which is 5/16, giving 3'03" 5/16.
				double tempdata = (float) (data * 39.37);

				int feet = (int) ((tempdata / 12) / 1000);
				if (strunit.equals("ft&in")) {
					tempdata = tempdata - feet * 1000 * 12;
				}
				int inch = (int) (tempdata / 1000);
				int itempdata = (int) (tempdata - inch * 1000);
				int ft_up = itempdata * 16 / 1000;
				int ft_down = 16;
				// Reduces the sixteenths by halving up to three times while the numerator is even,
				// so 8/16 becomes 1/2.
				for (int i = 0; i < 3; i++) {
					if (ft_up % 2 == 0) {
						ft_up = ft_up / 2;
						ft_down = ft_down / 2;
					} else {
						break;
					}
				}
				// Any negative part routes to the branch that prints a leading dash and absolute
				// values.
				if (feet >= 0 && inch >= 0 && ft_up >= 0 && ft_down >= 0) {
					if (ft_up == 0) {
						if (strunit.equals("ft&in"))
							tempString = String.format("%d\'%d%d\"", feet,
									inch / 10, inch % 10);
						else
							tempString = String.format("%d", inch);
					} else {
						if (strunit.equals("ft&in"))
							tempString = String.format("%d\'%d%d\" %d/%d", feet,
									inch / 10, inch % 10, ft_up, ft_down);
						else
							tempString = String.format("%d  %d/%d", inch,
									ft_up, ft_down);
					}
				} else {
					if (ft_up == 0) {
						if (strunit.equals("ft&in"))
							tempString = String.format("‐%d\'%d%d\"",
									Math.abs(feet), Math.abs(inch / 10),
									Math.abs(inch % 10));
						else
							tempString = String.format("‐%d",
									Math.abs(inch));
					} else {
						if (strunit.equals("ft&in"))
							tempString = String.format("‐%d\'%d%d\" %d/%d",
									Math.abs(feet), Math.abs(inch / 10),
									Math.abs(inch % 10), Math.abs(ft_up),
									Math.abs(ft_down));
						else
							tempString = String.format("‐%d  %d/%d",
									Math.abs(inch), Math.abs(ft_up),
									Math.abs(ft_down));
					}
				}
			} else if (strunit.equals("°")) {
				// A stored 455 shows as "45.5".
				double tempdata = data / 10.0;
				tempString = String.format(Locale.US, "%.1f", tempdata);
			} else if (strunit.equals("in")) {
				double tempdata = data * 39.37 / 1000.0;
				// Adds 0.005 before printing one decimal, so 1000 gives 39.375, printed as "39.4".
				tempString = String.format(Locale.US, "%.1f", 0.005 + tempdata);
			} else if (strunit.equals("m") || strunit.equals("m²")
					|| strunit.equals("m³")) {
				double tempdata = data / 1000.0;
				tempString = String.format(Locale.US, "%.3f", tempdata);
			} else if (strunit.equals("ft")) {
				double tempdata = data * 3.281 / 1000.0;
				// Subtracts half of the last printed digit, so rounding to three decimals behaves
				// closer to truncation.
				tempString = String.format(Locale.US, "%.3f", tempdata - 0.0005);
			} else if (strunit.equals("ft²")) {
				double tempdata = data * 3.281 * 3.281 / 1000.0;
				tempString = String.format(Locale.US, "%.3f", tempdata - 0.0005);
			} else if (strunit.equals("ft³")) {
				double tempdata = data * 3.281 * 3.281 * 3.281 / 1000.0;
				tempString = String.format(Locale.US, "%.3f", tempdata - 0.0005);
			}
		}
		return tempString;
	}

	private String GetLineText(int index) {
		String tempstr = "";
		String tempunit = "";
		if (errorCode != 0) {
			switch (index) {
			case 0:
				return "";
			case 1:
				return "";
			case 2:
				return "Err";
			case 3:
				tempstr = errorStr;
				return tempstr;
			}
		}
		tempunit = lineUnitArray[index];
		tempstr = datatoString(measuredata[index], tempunit);
		if (recMode == 11) {
			if (index == 1) {
				if (measuredata[index] >= 0 && measuredata[index] <= 60) {
					tempstr = String.format("0%d", measuredata[index]);
					return tempstr;
				}
			}
			if (index == 2) {
				return "SEC";
			}
		}
		// "ft&in" text already carries its foot and inch marks, so it gets no suffix.
		if (tempstr == null || tempstr.equals(""))
			return "";
		else if (tempunit.equals("ft&in"))
			return tempstr;
		else if (tempunit.equals("in+"))
			tempstr += "in";
		else
			tempstr += tempunit;
		return tempstr;
	}

	/**
	 * Area yields "D5 F0 E3 0D", i.e. bytes 0xD5 0xF0 0xE3 0x0D; an unmatched mode leaves an empty
	 * code and gives three bytes.
	 */
	public static byte[] getSendMsg(MeterMode mode) {
		byte[] bytes = null;
		try {
			String msg = "";
			switch (mode) {
			case Single:
				msg = "E1";
				break;
			case Continuous:
				msg = "E2";
				break;
			case Area:
				msg = "E3";
				break;
			case Volume:
				msg = "E4";
				break;
			case TwoTriangle:
				msg = "E5";
				break;
			case ThreeTriangle1:
				msg = "E6";
				break;
			case ThreeTriangle2:
				msg = "E7";
				break;
			case DipDistance:
				msg = "E8";
				break;
			case Addition:
				msg = "E9";
				break;
			case subtraction:
				msg = "EA";
				break;
			case Timing:
				msg = "EB";
				break;
			case Stakeout:
				msg = "EC";
				break;
			default:
				break;
			}
			msg = "D5 F0 " + msg +" 0D";
			bytes = hexStringToByte(msg);
		} catch (Exception e) {
		}
		return bytes;
	}

	private static byte[] hexStringToByte(String hex) {
		// Pairs uppercase hex digits with the high nibble first, and integer division drops a
		// trailing odd digit.
		hex = hex.replaceAll(" ", "");
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		char[] achar = hex.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
		}
		return result;
	}

	private static byte toByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
}

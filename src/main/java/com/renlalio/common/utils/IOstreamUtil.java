/*
 * Static helpers that move data between streams: copying bytes, writing or reading text in a named
 * charset, re-encoding text line by line, and collecting a stream or JDBC Blob into a byte array.
 * Most of the work goes through writeBinaryDataIntoOutput or
 * readBytesFromInputByteArrayOutputStream. Each method releases the streams it opens in a finally
 * block by calling closeInputStream or closeOutputStream. Those two accept any mix of streams,
 * readers and writers, skip nulls, and report a failed close by returning false and printing the
 * trace rather than throwing.
 */
package com.renlalio.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.SQLException;

public class IOstreamUtil {

	public static String saveFileFromInputStreamByBuffer(InputStream inputStream, String tempdir)
			throws FileNotFoundException, IOException {
		// The path is tempdir, the platform separator, the value from FunctionLibrary.getUUID and
		// ".zip", so "/tmp" yields "/tmp/<id>.zip"; the bytes are stored as they arrive, without
		// checking that they form a zip.
		String fileName = tempdir + File.separator + FunctionLibrary.getUUID() + ".zip";
		try {
			// The copy closes both streams itself; the finally still closes the input if the
			// FileOutputStream constructor throws before the copy begins.
			IOstreamUtil.writeBinaryDataIntoOutput(inputStream, new FileOutputStream(fileName));
		} finally {
			IOstreamUtil.closeInputStream(inputStream);
		}
		
		return fileName;
	}

	public static String unzipFromInputStream(InputStream inputStream, String tempdir, String charset)
			throws FileNotFoundException, IOException {
		// Each call extracts into its own subdirectory of tempdir, named by getUUID, and returns
		// the path that ZipUtil.unZip reports for it.
		String filedir = tempdir + File.separator + FunctionLibrary.getUUID();
		return ZipUtil.unZip(inputStream, filedir, charset);
	}

	/**
	 * 
	 * 描述： 将输入流中的二进制数据写入输出流，使用默认的缓冲区大小。
	 * 参数inputStream 源数据输入流。
	 * 参数outputStream 目标输出流。
	 * 返回值 true 操作是否成功
	 * @throws IOException
	 */
	public static boolean writeBinaryDataIntoOutput(InputStream inputStream, OutputStream outputStream)
			throws IOException {
		// Uses a 1024-byte chunk and closes both streams when done.
		return writeBinaryDataIntoOutput(inputStream, outputStream, 1024, true, true);
	}

	/**
	 * 
	 * 描述： 将输入流中的二进制数据写入输出流，使用自定义的缓冲区大小。
	 * @throws IOException
	 */
	public static boolean writeBinaryDataIntoOutput(InputStream inputStream, OutputStream outputStream, int bufferSize,
			boolean closeInput, boolean closeOutput) throws IOException {
		// Declared before the try so the finally can close whichever wrappers were created.
		OutputStream bufferedOutputStream = null;
		InputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(inputStream);
			bufferedOutputStream = new BufferedOutputStream(outputStream);
			byte[] bufferarray = new byte[bufferSize];
			int bytesread;
			// Only the bytesread bytes of each chunk are written, so a short last read such as 300
			// of 1024 does not copy stale bytes from the previous chunk.
			while ((bytesread = bufferedInputStream.read(bufferarray)) != -1) {
				bufferedOutputStream.write(bufferarray, 0, bytesread);
				// Flushing every chunk pushes the data into the target even when closeOutput is
				// false and the buffered wrapper is never closed, as when ZipUtil copies into an
				// open archive entry.
				bufferedOutputStream.flush();
			}
		} finally {
			// Closing the buffered wrapper closes the caller's stream too, so closeInput false is
			// what keeps an archive stream usable for its next entry.
			if (closeInput) {
				closeInputStream(bufferedInputStream);
			}

			if (closeOutput) {
				closeOutputStream(bufferedOutputStream);
			}
		}
		// Returns true whenever it returns at all; failures arrive as IOException.
		return true;
	}

	/**
	 * 
	 * 描述： 写入文本内容到输出流。
	 * @throws IOException
	 */
	public static boolean writeTextIntoOutput(String text, OutputStream outputStream, String charset)
			throws IOException {
		Writer bufferedWriter = null;
		try {
			// An unknown charset name throws UnsupportedEncodingException before anything is
			// written, leaving bufferedWriter null so the finally skips it.
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, charset));
			bufferedWriter.write(text);
			bufferedWriter.flush();
		} finally {
			// The text is flushed in the try block so a write error reaches the caller; closing
			// then releases the stream.
			closeOutputStream(bufferedWriter);
		}
		return true;
	}

	/**
	 * 描述： 将输入流中的数据进行转码写入到输出流中。
	 * 参数inputStream 待转码的输入流。
	 * 参数outputStream 转码后允许写入的输出流。
	 * 参数srcCharset 源编码，即inputStream的编码。
	 * 参数desCharset 目标编码，即outputStream接收的字符编码。
	 * 返回值 true 操作是否成功。
	 * @throws IOException 流开关出错或者是转码失败的时候会出现此异常。
	 */
	public static boolean writeDataIntoOutputWithTranscoding(InputStream inputStream, OutputStream outputStream,
			String srcCharset, String desCharset) throws IOException {
		BufferedReader bufferedReader = null;
		Writer bufferedWriter = null;
		String line;
		try {
			// readLine drops each line terminator and the loop writes "\r\n" instead, so "a\nb"
			// comes out as "a\r\nb\r\n".
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream, srcCharset));
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, desCharset));

			while ((line = bufferedReader.readLine()) != null) {
				bufferedWriter.write(line);
				bufferedWriter.write("\r\n");
			}
			// One flush after the loop sends the remaining buffered characters before the writer
			// is closed.
			bufferedWriter.flush();
		} finally {
			IOstreamUtil.closeInputStream(bufferedReader);
			IOstreamUtil.closeOutputStream(bufferedWriter);
		}
		return true;
	}

	/**
	 * 描述： 读取输入流的数据并添加到字符缓冲器中。
	 * @return 返回所呈现的字符串。
	 * @throws IOException 如果读取失败抛出此异常。
	 */
	public static String readTextFromInput(InputStream inputStream, String charset) throws IOException {
		BufferedReader bufferedReader = null;
		try {
			// Line endings are normalised to "\r\n" as in the transcoding method; an empty stream
			// yields "".
			StringBuffer sb = new StringBuffer();
			Reader reader = new InputStreamReader(inputStream, charset);
			bufferedReader = new BufferedReader(reader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
				sb.append("\r\n");
			}
			return sb.toString();
		} finally {
			IOstreamUtil.closeInputStream(bufferedReader);
		}
	}

	public static String readTextFromInputByteArrayOutputStream(InputStream inputStream, String charset)
			throws IOException {
		// Decodes all the bytes in one step, so line endings are kept as they were, unlike
		// readTextFromInput.
		return FunctionLibrary.bytes2String(readBytesFromInputByteArrayOutputStream(inputStream), charset);
	}

	public static byte[] readBytesFromInputByteArrayOutputStream(InputStream inputStream) throws IOException {
		return readBytesFromInputByteArrayOutputStream(inputStream, 1024);
	}

	/**
	 * 
	 * 描述： 使用字节数组流读取的方式从输入流中取的二进制数据。
	 * 返回值 byte[]
	 * @throws IOException
	 */
	public static byte[] readBytesFromInputByteArrayOutputStream(InputStream inputStream, int bufferSize)
			throws IOException {
		ByteArrayOutputStream bArrayOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(inputStream);
			// bufferSize only sets the read chunk; the ByteArrayOutputStream grows to hold the
			// whole stream.
			byte[] bufferarray = new byte[bufferSize];
			bArrayOutputStream = new ByteArrayOutputStream();
			int bytesread = 0;
			while ((bytesread = bufferedInputStream.read(bufferarray)) != -1) {
				bArrayOutputStream.write(bufferarray, 0, bytesread);
			}
			// The array is taken before the finally runs; closing a ByteArrayOutputStream does not
			// affect it.
			return bArrayOutputStream.toByteArray();
		} finally {
			IOstreamUtil.closeOutputStream(bArrayOutputStream);
			IOstreamUtil.closeInputStream(bufferedInputStream);
		}
	}

	/**
	 * 
	 * 描述： 直接准备好的byte[]数组方式读取输入流，适用小字节文件读取。
	 * 返回值 字节数组
	 * @throws IOException
	 */
	public static byte[] readBytesFromInput(InputStream inputStream) throws IOException {
		// available() is only an estimate of what can be read without blocking, so it only sizes
		// the buffer, and reading continues until the end of the stream.
		return readBytesFromInputByteArrayOutputStream(inputStream, Math.max(inputStream.available(), 1024));
	}

	/**
	 * 
	 * 描述： 将一个Blob数据转换为字节数组。
	 * 返回值 字节数组。
	 * @throws SQLException
	 * @throws IOException
	 */
	public static byte[] blobToByteArray(Blob blob) throws IOException, SQLException {
		BufferedInputStream bufferedInputStream = null;
		byte[] bufferarray;
		try {
			bufferedInputStream = new BufferedInputStream(blob.getBinaryStream());
			// The cast limits the result to blobs under 2 GB; reads repeat until the array is
			// full or the stream ends.
			bufferarray = new byte[(int) blob.length()];
			// offset counts bytes already placed; a 5000-byte blob read in chunks of 2048, 2048
			// and 904 ends with offset 5000 and the loop stops.
			int offset = 0;
			int bytesread;
			while (offset < bufferarray.length
					&& (bytesread = bufferedInputStream.read(bufferarray, offset, bufferarray.length - offset)) != -1) {
				offset += bytesread;
			}
			// If the stream ends before the blob length, the unfilled tail of the array stays
			// zero.
			return bufferarray;
		} finally {
			IOstreamUtil.closeInputStream(bufferedInputStream);
		}
	}

	/**
	 * Every element is attempted even after an earlier one fails; the result is false if any close
	 * threw.
	 */
	public static boolean closeInputStream(Object... inputStreams) {
		boolean isAllCloseSuccess = true;
		for (Object inputStream : inputStreams) {
			if (inputStream != null) {
				try {
					if (inputStream instanceof InputStream) {
						((InputStream) inputStream).close();
					}
					if (inputStream instanceof Reader) {
						((Reader) inputStream).close();
					}
				} catch (IOException e) {
					isAllCloseSuccess = false;
					e.printStackTrace();
				}
			}
		}
		return isAllCloseSuccess;
	}

	/**
	 * Each output is flushed before it is closed so buffered data is written first.
	 */
	public static boolean closeOutputStream(Object... outputStreams) {
		boolean isAllCloseSuccess = true;
		for (Object outputStream : outputStreams) {
			if (outputStream != null) {
				try {
					if (outputStream instanceof OutputStream) {
						((OutputStream) outputStream).flush();
						((OutputStream) outputStream).close();
					}
					if (outputStream instanceof Writer) {
						((Writer) outputStream).flush();
						((Writer) outputStream).close();
					}
				} catch (IOException e) {
					isAllCloseSuccess = false;
					e.printStackTrace();
				}
			}
		}
		return isAllCloseSuccess;
	}

	public static void main(String[] args) throws FileNotFoundException, IOException {
	}
}

/*
 * Converts java.util.Date to and from JSON strings in the pattern yyyy-MM-dd HH:mm:ss, with
 * DateFormatUtil doing the formatting and parsing. A null date is written as an empty string, and
 * an empty string is read back as null, so null round-trips both ways.
 */
package com.renlalio.common.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renlalio.common.utils.DateFormatUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

/**
 *
 *	处理Date类型的序列化与反序列化
 */
public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
   //序列化
   public JsonElement serialize(Date date, Type type,
         JsonSerializationContext jsc) {
    
      JsonPrimitive primitive;
      //日期为空则序列化为空串
      if (date == null)
         primitive = new JsonPrimitive("");
      else {
         // Milliseconds are not in the pattern, so a date with a nonzero millisecond part comes
         // back unequal after a round trip.
         String dfString = DateFormatUtil.formatFromDate(date,"yyyy-MM-dd HH:mm:ss");
         primitive = new JsonPrimitive(dfString);
      }
      return primitive;
   }

   //反序列化
   public Date deserialize(JsonElement jsonElement, Type type,
         JsonDeserializationContext jsc) throws JsonParseException {
      
      //传入的必须是Json串
      if (!(jsonElement instanceof JsonPrimitive)) {
         // Arrays and objects fail this check, but number and boolean primitives pass it and are
         // parsed from their text form.
         throw new JsonParseException("The date should be a string value");
      }
      Date date=null;
      //如果没有传日期，则返回空日期
      if ("".equals(jsonElement.getAsString()))
          date=null;
      else
      {
        try 
        {
           date=DateFormatUtil.parseToDate(jsonElement.getAsString(),"yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) 
        {
           throw new JsonParseException(e);
        }
      }
      return date;
   }
}

/*
 * Converts java.sql.Timestamp to and from JSON strings in yyyy-MM-dd HH:mm:ss.SSS. This keeps
 * millisecond precision, which the Date adapter's pattern drops. A null Timestamp becomes an empty
 * string and an empty string becomes null. Both directions pass through java.util.Date, so the
 * value carried across is the milliseconds from getTime.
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
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

/**
 *  处理java.sql.Timestamp类型的序列化
 */
public class TimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> 
{
   
   @Override
   public JsonElement serialize(Timestamp timestamp, Type type,
         JsonSerializationContext jsc) 
   {
    
      JsonPrimitive primitive;
      //如果时间为空，则序列化为空串
      if (timestamp == null)
         primitive = new JsonPrimitive("");
      else 
      {
         // Timestamp.getTime includes only the whole milliseconds of the nanosecond field, so
         // sub-millisecond precision is lost before formatting.
         String dfString = DateFormatUtil.formatFromDate(new Date(timestamp.getTime()), "yyyy-MM-dd HH:mm:ss.SSS");   
         primitive = new JsonPrimitive(dfString);
      }
      return primitive;
   }

   @Override
   public Timestamp deserialize(JsonElement jsonElement, Type type,
         JsonDeserializationContext jsc) throws JsonParseException 
   {
      if (!(jsonElement instanceof JsonPrimitive)) 
      {
         throw new JsonParseException("The date should be a string value");
      }
   
      Timestamp timestamp=null;
      
      if ("".equals(jsonElement.getAsString()))
          timestamp=null;
      else
      {
        try 
        {
           Date dt=DateFormatUtil.parseToDate(jsonElement.getAsString(), "yyyy-MM-dd HH:mm:ss.SSS");
           // The Timestamp(long) constructor sets nanos from the millisecond fraction, so a parsed
           // .250 becomes 250000000 nanos.
           timestamp=new Timestamp(dt.getTime());
        } catch (ParseException e) 
        {
           throw new JsonParseException(e);
        }
      }
      return timestamp;
   }
}

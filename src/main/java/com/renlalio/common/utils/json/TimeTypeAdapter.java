/*
 * Converts java.sql.Time to and from JSON strings that hold only the clock time as HH:mm:ss,
 * mapping null to an empty string and back. Both directions go through java.util.Date because
 * DateFormatUtil works on Date. Only the epoch milliseconds from getTime cross between the two
 * types.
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
import java.sql.Time;
import java.text.ParseException;
import java.util.Date;

/**
 *  处理sql.Time类型的序列化
 */
public class TimeTypeAdapter implements JsonSerializer<Time>, JsonDeserializer<Time> 
{
   @Override
   public JsonElement serialize(Time timestamp, Type type,
         JsonSerializationContext jsc) 
   {
    
      JsonPrimitive primitive;
      //如果时间为空，则序列化为空串
      if (timestamp == null)
         primitive = new JsonPrimitive("");
      else 
      {
         // The date part and the milliseconds are dropped, so only hours, minutes and seconds
         // survive a round trip.
         String dfString = DateFormatUtil.formatFromDate(new Date(timestamp.getTime()), "HH:mm:ss");
         primitive = new JsonPrimitive(dfString);
      }
      return primitive;
   }

   @Override
   public Time deserialize(JsonElement jsonElement, Type type,
         JsonDeserializationContext jsc) throws JsonParseException 
   {
      if (!(jsonElement instanceof JsonPrimitive)) 
      {
         throw new JsonParseException("The date should be a string value");
      }
   
      Time time=null;
      
      if ("".equals(jsonElement.getAsString()))
          time=null;
      else
      {
        try 
        {
           Date dt=DateFormatUtil.parseToDate(jsonElement.getAsString(), "HH:mm:ss");
           // The date part of the result is whatever DateFormatUtil sets when the input has no
           // date fields.
           time=new Time(dt.getTime());
        } catch (ParseException e) 
        {
           // ParseException is checked, so it is wrapped in Gson's unchecked JsonParseException,
           // the only exception the interface method declares.
           throw new JsonParseException(e);
        }
      }
      return time;
   }
}

/*
 * Converts objects to and from JSON with Gson, building a new GsonBuilder on every call and
 * registering date adapters on it. toJson registers two adapters, while both fromJson methods
 * register four; the TypeToken version also sets a fallback date style. Every method prints and
 * swallows exceptions, so a failure shows up only as a null result. main reads a sample into
 * JsonBean.
 */
package com.renlalio.common.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 *
 *<code>com.renlalio.common.utils.json.JsonUtils</code><br/>
 *<b>功能：</b>封装了对Object与Json数据互转的方法<br/>
 *<b>要点：</b> Gson是Google的一个开源项目<br/>
 */
public class JsonUtils
{
      /**
       * 将Java对象转换为Json字符串
       * 
       * @param object
       *      Java对象
       * @return Json字符串
       */
      public static String toJson(Object object)
      {
        // No Gson is cached, so each call builds its own and shares no state with other calls.
        GsonBuilder builder = new GsonBuilder();
        
        /**
         * 注册自定义的序列化类
         */
        builder.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter());
        // Serializing registers only Timestamp and Date, so java.sql.Date and Time fields fall
        // back to Gson's default output.
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        Gson gson = builder.create();
    
        // Stays null if Gson throws. For a null object, Gson writes the text "null" instead.
        String str = null;
        try {
            // Any failure is printed and swallowed, so the caller gets null and cannot tell it
            // apart from a null result.
            str = gson.toJson(object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return str;
    }

      /**
       * json转换为Java对象
       * 
       * @param json
       *      json字符串
       * @param classOfT
       *      Java对象的类别
       * @return Java对象
       */
      public static <T> T fromJson(String json, Class<T> classOfT)
      {
        
        // A null or empty string returns null without building a Gson.
        if (json == null || json.length() == 0) return null;
        
        // Only null or zero-length text is caught above; whitespace-only text reaches Gson.
        GsonBuilder builder = new GsonBuilder();
        
          /**
           * 注册自定义的序列化类
           */
          builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
          // java.sql.Date also goes through DateTypeAdapter, which returns a java.util.Date, not a
          // java.sql.Date instance.
          builder.registerTypeAdapter(java.sql.Date.class, new DateTypeAdapter());
          builder.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter());
          // Time is given DateTypeAdapter, not TimeTypeAdapter, so a Time field expects the full
          // "yyyy-MM-dd HH:mm:ss" text, not "HH:mm:ss".
          builder.registerTypeAdapter(Time.class, new DateTypeAdapter());
          
          Gson gson = builder.create();
          
        // Left null when Gson throws, so null can mean either bad text or a JSON null.
        T t=null;
        
        
        try {
            
            // A parse error, including a bad date string, is printed and null is returned instead
            // of throwing.
            t = gson.fromJson(json, classOfT);
              
          } catch (Exception ex) {
              ex.printStackTrace();
          }
        
        
        return t;
    }
    
      
      /**
       * json转换为Java对象，支持泛型对象
       * 
       * @param json
       *      json字符串
       * @param typeTT
       *      Java对象的类型
       * @return Java对象
       */
      public static <T> T fromJson(String json, TypeToken<T> typeTT)
      {
        
        // Same guard as the Class version. The two fromJson methods differ only in the date style
        // and in passing a Type instead of a Class.
        if (json == null || json.length() == 0) return null;
        
        GsonBuilder builder = new GsonBuilder();

        // This default date style applies only to date types with no adapter registered below,
        // since registered adapters take precedence.
        builder.setDateFormat(DateFormat.LONG);  
    
        /**
         * 注册自定义的序列化类
         */
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        // These are the same four adapters as in the Class version, so a field of these types
        // reads alike through either method.
        builder.registerTypeAdapter(java.sql.Date.class, new DateTypeAdapter());
        builder.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter());
        builder.registerTypeAdapter(Time.class, new DateTypeAdapter());
        
        Gson gson = builder.create();
        
        T t=null;
          
        try {
            
            // The TypeToken keeps generic arguments, e.g. a List of beans, which a plain Class
            // cannot carry.
            t = gson.fromJson(json, typeTT.getType());
              
          } catch (Exception ex) {
              ex.printStackTrace();
          }
        
        
        return t;
    }
    
    
    /**
     * Reads a sample through fromJson and prints the bean's date with Date.toString in the default
     * time zone.
     */
    public static void main(String args[]) throws ParseException  
    {  
        // The date here has milliseconds, which "yyyy-MM-dd HH:mm:ss" in DateTypeAdapter does not
        // describe.
        String paramsStr="{t:'t',row:2,value:3,ish:'1',date:'2015-07-08 22:22:22.222'}";
        // Gson skips t, row, value and ish, which JsonBean has no fields for, and reads only date.
        // The unquoted names and single quotes are accepted because Gson's fromJson reads
        // leniently.
        JsonBean act= fromJson(paramsStr, JsonBean.class);
        System.out.println(act.getDate());
    }  
        
   
    
}

/*
 * Bound from a JSON response whose results hold an array of matches; each match gives the matched
 * video id, the kind of match, clip start and end times and a commercial flag. Match keys are
 * capitalised in the JSON and mapped through @JsonProperty.
 */
package com.melrilia.android.protocol.entity;

import org.codehaus.jackson.annotate.JsonProperty;

//
// Type binding helper classes
//
public class VideoIdResponse extends BaseResponse {
   
   public Result results;
   
   @SuppressWarnings("unused")
   public static class Result {
      
      /**
       * Stays null when the JSON has no matches key.
       */
      public Match[] matches;
      
      @SuppressWarnings("unused")
      public static class Match {
         
         // kind of match reported for a video
         public static enum MatchType {
            /**
             * Jackson maps enums by constant name by default, so these names must equal the JSON
             * text exactly.
             */
            audio, visual, audio_visual
         }
         
         /**
          * Id of match video, viz., the video Id matched against.
          */
         @JsonProperty("VideoId")
         public String    videoId;
         
         @JsonProperty("IdType")
         public MatchType matchType;
         
         @JsonProperty("ClipStartTime")
         public Integer   clipStartTime;
         
         @JsonProperty("ClipEndTime")
         public Integer   clipEndTime;
         
         public Boolean   isCommercialAd;
         
      }
      
   }
   
}

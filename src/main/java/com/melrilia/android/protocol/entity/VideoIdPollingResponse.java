/*
 * Response that adds a time_to_wait count of seconds to the common error fields; equality covers
 * the inherited fields and that count.
 */
package com.melrilia.android.protocol.entity;

import org.codehaus.jackson.annotate.JsonProperty;
import org.springframework.util.ObjectUtils;

public class VideoIdPollingResponse extends BaseResponse {
   
   @JsonProperty("time_to_wait")
   public Integer secondsToWait;
   
   @Override
   public boolean equals(Object that) {
      // Only instances of this class match, so a plain BaseResponse with the same error fields is
      // still unequal.
      return that instanceof VideoIdPollingResponse && equals((VideoIdPollingResponse) that);
   }
   
   public boolean equals(VideoIdPollingResponse that) {
      return that != null && super.equals(that) && ObjectUtils.nullSafeEquals(this.secondsToWait, that.secondsToWait);
   }
   
}

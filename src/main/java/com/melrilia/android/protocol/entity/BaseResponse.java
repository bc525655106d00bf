/*
 * Base for response entities: an error flag and two error headers bound from JSON, plus
 * errorDetail, with field-by-field equality and a JSON string form. Subclasses add their own
 * fields and chain to equals(BaseResponse) to compare these four.
 */
package com.melrilia.android.protocol.entity;

import com.melrilia.android.protocol.serialization.json.jackson.JacksonProtocolSerializer;
import com.melrilia.common.exception.MelriliaRuntimeException;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonProperty;
import org.springframework.util.ObjectUtils;

public abstract class BaseResponse {
   
   @JsonProperty("error")
   public Boolean error;
   
   @JsonProperty("error_header1")
   public String  errorHeader1;
   
   @JsonProperty("error_header2")
   public String  errorHeader2;
   
   public String  errorDetail;
   
   @Override
   public boolean equals(Object that) {
      // Only BaseResponse instances reach the typed overload; anything else, null included, is
      // unequal.
      return that instanceof BaseResponse && equals((BaseResponse) that);
   }
   
   public boolean equals(BaseResponse that) {
      // nullSafeEquals treats two nulls as equal, so two responses with every field unset compare
      // equal.
      return that != null &&
            ObjectUtils.nullSafeEquals(this.error, that.error) &&
            ObjectUtils.nullSafeEquals(this.errorHeader1, that.errorHeader1) &&
            ObjectUtils.nullSafeEquals(this.errorHeader2, that.errorHeader2) &&
            ObjectUtils.nullSafeEquals(this.errorDetail, that.errorDetail);
   }
   
   /**
    * Built from the same four fields as equals, so equal responses hash alike.
    */
   @Override
   public int hashCode() {
      return ObjectUtils.nullSafeHashCode(new Object[] { error, errorHeader1, errorHeader2, errorDetail });
   }
   
   @Override
   public String toString() {
      try {
         // A serialisation failure is rethrown unchecked as MelriliaRuntimeException, so toString
         // never returns a partial string.
         return JacksonProtocolSerializer.getInstance().write(this);
      }
      catch (IOException ioe) {
         throw new MelriliaRuntimeException(
               "Error generating JSON string representation", ioe);
      }
   }
   
}

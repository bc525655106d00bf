/*
 * Plain holder for an error's numeric code, two header lines and a detail text.
 */
package com.melrilia.android.protocol.entity;

public class ErrorInfo {
   public Integer code;
   public String header1;
   public String header2;
   public String detail;
}

/*
 * Holds one position reading from an external GPS receiver. The eleven-argument constructor turns
 * the text fields of a split $GPGGA sentence into numbers. It converts NMEA degree-and-minute
 * coordinates to signed decimal degrees and strips marker text from the altitude and time. It
 * builds a UTC timestamp by joining today's UTC date with the sentence's time of day. A failed
 * timestamp parse leaves timeStamp null, and the parser checks for that before advancing its
 * datapoint counter.
 */
package com.garnoren.locatorcoreproject.infrastructure.externalgps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ExternalGPSDatapoint {
  
  /**
   * Sequence number supplied by the caller; the parser passes a counter that runs from 1 to 300
   * and then wraps.
   */
  private int datapointId;
  private String deviceName;
  private float latitude;
  private float longitude;
  private float altitude;
  private float dilutionOfPrecision;
  private int fixQuality;
  private int satellitesCount;
  /**
   * Null when the time text could not be parsed.
   */
  private Date timeStamp;

  /**
   * Leaves every number at zero and the timestamp and name null; the service publishes such a
   * point to clear the external fix.
   */
  public ExternalGPSDatapoint() {

  }

  /**
   * Reads both coordinates as whole numbers with Long.parseLong. It builds the timestamp by
   * putting today's UTC date, as yyyyMMdd, in front of timeString, which must then supply HHmmss.
   */
  public ExternalGPSDatapoint(int datapointId, String latString, String lngString, String timeString) {
    this.datapointId = datapointId;
    this.latitude = Long.parseLong(latString);
    this.longitude = Long.parseLong(lngString);
    try {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      Calendar date = Calendar.getInstance();
      SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMdd");
      simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
      this.timeStamp = formatter.parse(simpledateformat.format(date.getTime()) + timeString);
    } catch (ParseException e) {
      this.timeStamp = null;
    }
  }
  
  // Converts an NMEA "ddmm.mmmm" latitude into decimal degrees
  public float parseLatString(String latString) {
    // The first two characters are whole degrees and the rest are minutes, so "4807.038" gives 48
    // + 7.038 / 60 = 48.1173.
    String deg = latString.substring(0, 2);
    double min = Double.parseDouble(latString.substring(2, latString.length())) / 60;
    return (float)(Integer.parseInt(deg) + min);
  }
  
  // Converts an NMEA "dddmm.mmmm" longitude into decimal degrees, as west (negative)
  public float parseLngString(String lngString) {
    // Three degree digits here, so "01131.000" gives -(11 + 31.000 / 60) = -11.5167.
    String deg = lngString.substring(0, 3);
    double min = Double.parseDouble(lngString.substring(3, lngString.length())) / 60;
    return (float)-(Integer.parseInt(deg) + min);
  }
  
  public ExternalGPSDatapoint(int datapointId, String deviceName, String latString, String latHemisphere, String lngString, String lngHemisphere, String timeString, String satelliteCountString, String dilutionOfPrecisionString, String altitudeString, String fixQlaityString) {
    this.datapointId = datapointId;
    // South is negative; parseLngString gives west, so an east fix turns positive.
    this.latitude = "S".equals(latHemisphere) ? -parseLatString(latString) : parseLatString(latString);
    this.longitude = "E".equals(lngHemisphere) ? -parseLngString(lngString) : parseLngString(lngString);
    // Strips the "EHT" marker so that a value such as "545.4EHT" parses as 545.4.
    this.altitude = Float.parseFloat(altitudeString.replace("EHT", ""));
    SimpleDateFormat formatter = new SimpleDateFormat("MMddyyHHmmss");
    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Dropping ".00" turns "123519.00" into "123519", the HHmmss tail of the MMddyyHHmmss pattern.
    String timeString2 = timeString.replace(".00", "");
    Calendar date = Calendar.getInstance();
    // Formatting the current time with the same UTC pattern and keeping the first six characters
    // yields today's MMddyy, so the fix is dated today in UTC.
    String actualDate = formatter.format(date.getTime()).substring(0,6);
    try {
      this.timeStamp = formatter.parse(actualDate + timeString2);
    } catch (ParseException e) {
      e.printStackTrace();
      this.timeStamp = null;
    }
    this.satellitesCount = Integer.parseInt(satelliteCountString);
    this.dilutionOfPrecision = Float.parseFloat(dilutionOfPrecisionString);
    this.fixQuality = Integer.parseInt(fixQlaityString);
    this.deviceName = deviceName;
  }

  public Date getTimeStamp() {
    return timeStamp;
  }

  public void setTimeStamp(Date timeStamp) {
    this.timeStamp = timeStamp;
  }

  public float getLongitude() {
    return longitude;
  }

  /**
   * Takes a long, so only whole values reach the float field; the same holds for the other setters
   * that take a long.
   */
  public void setLongitude(long longitude) {
    this.longitude = longitude;
  }

  public float getLatitude() {
    return latitude;
  }

  public void setLatitude(long latitude) {
    this.latitude = latitude;
  }

  public float getAltitude() {
    return altitude;
  }

  public void setAltitude(long altitude) {
    this.altitude = altitude;
  }

  public int getSatellitesCount() {
    return satellitesCount;
  }

  public void setSatellitesCount(int satellitesCount) {
    this.satellitesCount = satellitesCount;
  }

  public float getDilutionOfPrecision() {
    return dilutionOfPrecision;
  }

  public void setDilutionOfPrecision(long dilutionOfPrecision) {
    this.dilutionOfPrecision = dilutionOfPrecision;
  }

  public int getFixQuality() {
    return fixQuality;
  }

  public void setFixQuality(int fixQuality) {
    this.fixQuality = fixQuality;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }
  
}

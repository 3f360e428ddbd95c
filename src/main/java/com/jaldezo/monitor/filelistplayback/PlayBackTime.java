/*
 * Holds the start and end of one recording as separate year, month, day, hour, minute and second
 * fields, plus a file name and a record type. The twelve time fields are set only by the
 * constructors and read through getters, while name and type also have setters. No value is
 * checked or normalized, so each part is stored exactly as given, and Serializable lets the whole
 * object travel as serialized data.
 */
package com.jaldezo.monitor.filelistplayback;

import java.io.Serializable;

public class PlayBackTime implements Serializable
{
	
	/**
	 * To order two instances, compare year, then month, day, hour, minute and second in turn. No
	 * single field gives the order.
	 */
	private int nStartYear;
	private int nStartMonth;
	private int nStartDay;
	private int nStartHour;
	private int nStartMin;
	private int nStartSecond;
	private int nEndYear;
	private int nEndMonth;
	private int nEndDay;
	private int nEndHour;
	private int nEndMin;
	private int nEndSecond;
	private String fileName;
	private int recordType;
	
	public String getFileName() {
		return fileName;
	}

	/**
	 * Only name and type can change after construction, while the time parts stay as built.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * Every time field is zero and fileName is "" rather than null, so a fresh default instance
	 * returns "" from getFileName.
	 */
	public PlayBackTime()
	{
		nStartYear = 0;
		nStartMonth = 0;
		nStartDay = 0;
		nStartHour = 0;
		nStartMin = 0;
		nStartSecond = 0;
		nEndYear = 0;
		nEndMonth = 0;
		nEndDay = 0;
		nEndHour = 0;
		nEndMin = 0;
		nEndSecond = 0;
		fileName = "";
		recordType = 0;
	}
	
	/**
	 * Takes the twelve time parts in start-then-end order, then the name and type. Nothing
	 * compares start with end, so swapped halves are stored without complaint.
	 */
	public PlayBackTime(int startYear,int startMonth,int startDay,int startHour,int startMin,int startSecond,
			int endYear,int endMonth,int endDay,int endHour,int endMin,int endSecond,String fileName,int recordType)
	{
		nStartYear = startYear;
		nStartMonth = startMonth;
		nStartDay = startDay;
		nStartHour = startHour;
		nStartMin = startMin;
		nStartSecond = startSecond;
		nEndYear = endYear;
		nEndMonth = endMonth;
		nEndDay = endDay;
		nEndHour = endHour;
		nEndMin = endMin;
		nEndSecond = endSecond;
		this.fileName = fileName;
		this.recordType = recordType;
	}
	
	/**
	 * Each getter returns its component unchanged, with no offset applied to month or any other
	 * part.
	 */
	public int getStartYear()
	{
		return nStartYear;
	}
	
	public int getStartMonth()
	{
		return nStartMonth;
	}
	
	public int getStartDay()
	{
		return nStartDay;
	}
	
	public int getStartHour()
	{
		return nStartHour;
	}
	
	public int getStartMin()
	{
		return nStartMin;
	}
	
	public int getStartSecond()
	{
		return nStartSecond;
	}
	
	public int getEndYear()
	{
		return nEndYear;
	}
	
	public int getEndMonth()
	{
		return nEndMonth;
	}
	
	public int getEndDay()
	{
		return nEndDay;
	}
	
	public int getEndHour()
	{
		return nEndHour;
	}
	
	public int getEndMin()
	{
		return nEndMin;
	}
	
	public int getEndSecond()
	{
		return nEndSecond;
	}
	
}

package com.galvadex.jijiagpob;

/*
 * The java class which represents an achievement of any kind.
 * This class is just a container of the achievement information.
 */
class UE3Achievement
{
	/** Unique numerical id for achievement */
	public int Id = 0;
	/** Name of achievement */
	public String Name = "";
	/** Friendly description of achievement */
	public String Description = "";
	/** How to obtain achievement help text  */
	public String HowTo = "";
	/** Month this achievemnet was earned if it has been already */
	public int MonthEarned = 0;
	/** Day this achievemnet was earned if it has been already */
	public int DayEarned = 0;
	/** Year this achievemnet was earned if it has been already */
	public int YearEarned = 0;
	/** Day of the week this achievemnet was earned if it has been already */
	public int DayOfWeekEarned = 0;
	/** The amount of points this achievement is worth */
	public int Points = 0;
	/** Whether this achievement is a secret achievement or not */
	public boolean IsSecret = false;
	/** Whether this achievement was achieved online */
	public boolean WasAchievedOnline = false;
	/** Whether this achievement was achieved offline */
	public boolean WasAchievedOffline = false;
}

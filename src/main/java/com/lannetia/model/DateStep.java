/*
 * Holds a step record's date, page and step count as strings, exactly as set; nothing parses or
 * checks them.
 */
package com.lannetia.model;

/** One row of a day's step data. */
public class DateStep {
	private String sport_date;
	private String page;
	private String step_num;

	public void setSport_date(String sport_date) {
		this.sport_date = sport_date;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setStep_num(String step_num) {
		this.step_num = step_num;
	}
}

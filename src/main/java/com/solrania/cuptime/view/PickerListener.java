package com.solrania.cuptime.view;

/** What a picker reports: the value picked, under its type (date, cm, kg, scene, phisical). */
public interface PickerListener {
	void onPicked(String type, String value);
}

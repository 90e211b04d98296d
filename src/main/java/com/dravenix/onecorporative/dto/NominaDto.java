/*
 * Payslip entry built from one JSON list item plus the year it belongs to. The constructor takes
 * the file name and server-relative URL from the nested File object, then the title and the raw
 * month folder value. setNumMesAndLocalize then turns a two-digit month into its number and a
 * localized month name.
 */
package com.dravenix.onecorporative.dto;

import android.content.res.Resources;

import com.dravenix.onecorporative.R;
import com.google.gson.JsonObject;

public class NominaDto {

	private String name;
	private String url;

	private String title;

	private String mes;
	private Integer numMes;
	private String mesFolder; // mes tal y como llega (01, 02, 03, ...)
	private String year;

	public NominaDto(JsonObject nominaJsonObject, String year, Resources resources) {

		// File
		JsonObject fileJsonObject = null;

		// When File is JSON null, name and url stay null. When File exists but Name or
		// ServerRelativeUrl is absent or null, they become empty strings.
		if (!nominaJsonObject.get("File").isJsonNull()) {
			fileJsonObject = nominaJsonObject.get("File").getAsJsonObject();
		}

		if (fileJsonObject != null) {
			// name
			this.name = fileJsonObject.get("Name") != null && !fileJsonObject.get("Name").isJsonNull() ? fileJsonObject.get("Name").getAsString() : "";
			// url
			this.url = fileJsonObject.get("ServerRelativeUrl") != null && !fileJsonObject.get("ServerRelativeUrl").isJsonNull() ? fileJsonObject
					.get("ServerRelativeUrl").getAsString() : "";
		}

		// title
		this.title = nominaJsonObject.get("Title").isJsonNull() ? "" : nominaJsonObject.get("Title").getAsString();

		// mesFolder y mes
		this.mesFolder = nominaJsonObject.get("Mes").isJsonNull() ? "" : nominaJsonObject.get("Mes").getAsString();
		// The raw value is set first, so a month outside 01 to 12 keeps showing as given.
		this.mes = mesFolder;
		setNumMesAndLocalize(mesFolder, resources, this);

		// Año
		this.year = year;
	}

	/**
	 * Only the exact strings 01 to 12 match. For example, 03 sets numMes to 3 and mes to the Marzo
	 * string resource, while 3 or an empty string leaves numMes null and mes unchanged.
	 */
	static void setNumMesAndLocalize(String mesFolder, Resources resources, NominaDto nominaDto) {
		switch (mesFolder) {
		case ("01"):
			nominaDto.setNumMes(1);
			nominaDto.setMes(resources.getString(R.string.Enero));
			break;
		case ("02"):
			nominaDto.setNumMes(2);
			nominaDto.setMes(resources.getString(R.string.Febrero));
			break;
		case ("03"):
			nominaDto.setNumMes(3);
			nominaDto.setMes(resources.getString(R.string.Marzo));
			break;
		case ("04"):
			nominaDto.setNumMes(4);
			nominaDto.setMes(resources.getString(R.string.Abril));
			break;
		case ("05"):
			nominaDto.setNumMes(5);
			nominaDto.setMes(resources.getString(R.string.Mayo));
			break;
		case ("06"):
			nominaDto.setNumMes(6);
			nominaDto.setMes(resources.getString(R.string.Junio));
			break;
		case ("07"):
			nominaDto.setNumMes(7);
			nominaDto.setMes(resources.getString(R.string.Julio));
			break;
		case ("08"):
			nominaDto.setNumMes(8);
			nominaDto.setMes(resources.getString(R.string.Agosto));
			break;
		case ("09"):
			nominaDto.setNumMes(9);
			nominaDto.setMes(resources.getString(R.string.Septiembre));
			break;
		case ("10"):
			nominaDto.setNumMes(10);
			nominaDto.setMes(resources.getString(R.string.Octubre));
			break;
		case ("11"):
			nominaDto.setNumMes(11);
			nominaDto.setMes(resources.getString(R.string.Noviembre));
			break;
		case ("12"):
			nominaDto.setNumMes(12);
			nominaDto.setMes(resources.getString(R.string.Diciembre));
			break;
		}

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMes() {
		return mes;
	}

	public void setMes(String mes) {
		this.mes = mes;
	}

	/**
	 * Null when the month value did not match a two-digit month.
	 */
	public Integer getNumMes() {
		return numMes;
	}

	public void setNumMes(Integer numMes) {
		this.numMes = numMes;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMesFolder() {
		return mesFolder;
	}

	public void setMesFolder(String mesFolder) {
		this.mesFolder = mesFolder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}

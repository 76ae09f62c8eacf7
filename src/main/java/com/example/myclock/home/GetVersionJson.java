/*
 * Carries version information as six string fields: a new version, an info text, software and
 * hardware versions and two update times. Each field has a plain getter and setter that do no
 * checking or conversion, so every field stays null until it is set.
 */
package com.example.myclock.home;

public class GetVersionJson {

	private String fNewVersion;
	private String fInfo;
	private String fSoftwareV;
	private String fUpdateTimeS;
	private String fHardwareV;
	private String fUpdateTimeH;

	public String getfNewVersion() {
		return fNewVersion;
	}

	public void setfNewVersion(String fNewVersion) {
		this.fNewVersion = fNewVersion;
	}

	public String getfInfo() {
		return fInfo;
	}

	public void setfInfo(String fInfo) {
		this.fInfo = fInfo;
	}

	public String getfSoftwareV() {
		return fSoftwareV;
	}

	public void setfSoftwareV(String fSoftwareV) {
		this.fSoftwareV = fSoftwareV;
	}

	public String getfUpdateTimeS() {
		return fUpdateTimeS;
	}

	public void setfUpdateTimeS(String fUpdateTimeS) {
		this.fUpdateTimeS = fUpdateTimeS;
	}

	public String getfHardwareV() {
		return fHardwareV;
	}

	public void setfHardwareV(String fHardwareV) {
		this.fHardwareV = fHardwareV;
	}

	public String getfUpdateTimeH() {
		return fUpdateTimeH;
	}

	public void setfUpdateTimeH(String fUpdateTimeH) {
		this.fUpdateTimeH = fUpdateTimeH;
	}
}

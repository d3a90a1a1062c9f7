package com.melneto.ion.cloud;

/**
 * Upload state of one shared file (an entry of CloudConst.downloadInfos, parallel to
 * CloudConst.fileList): its name, its progress, and whether its upload runs (miMediaLoading) or
 * is paused by the row's button. An upload runs until the user pauses it.
 */
public class DownloadInfo {
	private String fileName;
	private int progress = 0;
	private boolean miMediaLoading = true;
	// The state the row's button switched to last (true = uploading, false = pending).
	private boolean nextState = true;

	public DownloadInfo(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public int getProgress() {
		return progress;
	}

	public boolean isMiMediaLoading() {
		return miMediaLoading;
	}

	public void setMiMediaLoading(boolean miMediaLoading) {
		this.miMediaLoading = miMediaLoading;
	}

	public void setNextState(boolean nextState) {
		this.nextState = nextState;
	}
}

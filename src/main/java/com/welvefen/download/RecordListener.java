package com.welvefen.download;

public interface RecordListener {
	void onRecordRemoved(Long rowId);
	void onRecordError(Long rowId, String err);

}

package com.melneto.ion.ion;

import android.os.AsyncTask;
import android.util.Log;

public class DownloadFileTask extends AsyncTask<String, Void, Void>{



	@Override
	protected void onPreExecute() {
		ION.ion_down = true; 
	}
	@Override
	protected Void doInBackground(String... args) {
		Log.e("ION.selectedCount DownloadFileTask", ION.selectedCount+"");
		
		// Only starts a thread and returns, so onPostExecute runs before the copy finishes. A car
		// screen's selection points into the car lists, which CopyCarFile2Album reads.
		if (ION.adapterType == "car") {
			new Thread(new CopyCarFile2Album(ION.contextList.get(0), args[0])).start();
		} else {
			new Thread(new CopyFile2Album(ION.contextList.get(0),args[0])).start();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		
		
	}

}

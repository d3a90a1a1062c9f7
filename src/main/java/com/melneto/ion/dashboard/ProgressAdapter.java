/*
 * Shows one row for each entry in Dashboard.progressBarData and takes its row count from that
 * list's size. getView reads the row's map, inflates cloud_progress_row with a ViewHolder when no
 * view is recycled, and then binds the row by its type. Type 1 is a cloud row whose buttons depend
 * on CloudConst.miMediaLoginSuccess and the progress value. Type 0 is an album row that shows
 * changed and total counts. A progress value of 1000 marks the row finished and sends message 1 to
 * the DashboardActivity's downHandler, so the context must be a DashboardActivity.
 */
package com.melneto.ion.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneto.ion.R;
import com.melneto.ion.cloud.CloudConst;

import java.util.HashMap;

public class ProgressAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private int image;

	private int video;

	private int type;

	private int progress = 0;

	private String albumName;

	private Context context;
	
	/**
	 * Chooses between "error" and "finished" text for a cloud row at progress 1000.
	 */
	private boolean flag;
	
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	private static class ViewHolder {
		public ImageView iv_type;
		public TextView text;
		public ProgressBar progressbar;
		public TextView text2;
		public Button login; 
		public ImageButton start_btn;
		public Drawable typeBg;
		
	}

	public ProgressAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	private int progressBarPosition;

	private int count;

	private int changeCount;

	/**
	 * The count given here is replaced by each row's own "count" as soon as getView binds a row.
	 */
	public ProgressAdapter(Context context, int count){

		mInflater = LayoutInflater.from(context);
		this.context = context;

		this.count = count;
	}

	public int getCount() {

		return Dashboard.progressBarData.size();
	}

	@Override
	public Object getItem(int position) {
		return Dashboard.progressBarData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// These fields are scratch space that each bind overwrites, so they hold the values of the
		// last row bound.
		progressBarPosition = position;

		HashMap<String, Object> data = Dashboard.progressBarData.get(position);

		type=(Integer) data.get("type");

		video=(Integer) data.get("videoSelect");

		image=(Integer) data.get("imageSelect");

		progress=(Integer) data.get("progress");
		
		count = (Integer) data.get("count");
		
		changeCount = (Integer) data.get("changeCount");

		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.cloud_progress_row, null);

			holder = new ViewHolder();

			holder.iv_type = (ImageView)convertView.findViewById(R.id.iv_type);

			// The inflated background is kept so that each bind can set the icon for its row.
			holder.typeBg = holder.iv_type.getBackground();
			// This applies only to a freshly inflated view; the per-bind line below sets the
			// background again for every row.
			if(type==1){
				holder.iv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_cloud));
			}

			holder.text = (TextView) convertView.findViewById(R.id.text_file_count);

			holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);

			holder.text2 = (TextView) convertView.findViewById(R.id.text_down_count);
			
			holder.login = (Button) convertView.findViewById(R.id.cloud_login);

			holder.start_btn = (ImageButton) convertView.findViewById(R.id.start_btn);

			// The id is set only when the view is inflated, so a recycled button keeps the
			// position it first had.
			holder.start_btn.setId(position);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Restoring the saved background for rows that are not type 1 stops a recycled view from
		// keeping a cloud icon left by an earlier row.
		holder.iv_type.setBackgroundDrawable(type==1 ? context.getResources().getDrawable(R.drawable.icon_cloud) : holder.typeBg);


		if(type == 1){

			// Until login succeeds, the row offers the login button instead of the start button.
			if(CloudConst.miMediaLoginSuccess==false){

				holder.login.setVisibility(View.VISIBLE);

				holder.start_btn.setVisibility(View.GONE);
			}else if(progress<1000){

				holder.login.setVisibility(View.GONE);

				holder.start_btn.setVisibility(View.VISIBLE);
			}else if(progress==1000){

				holder.login.setVisibility(View.GONE);

				holder.start_btn.setVisibility(View.GONE);
			}

			holder.text.setText("Cloud:Photo("+image+")/video("+video+")");

			holder.progressbar.setProgress(progress);

			// With flag set, a finished cloud row reads "error" and not "finished".
			if(progress==1000){
				if(flag){
					holder.text2.setText("error");
					holder.start_btn.setVisibility(View.GONE);

				}else{
					holder.text2.setText("finished");
					holder.start_btn.setVisibility(View.GONE);
				}

				((DashboardActivity)context).downHandler.sendEmptyMessage(1);

				// Reaching 1000 clears both CloudConst.start and CloudConst.stop, and this happens
				// again each time the finished row is rebound.
				CloudConst.start = false;

				CloudConst.stop = false;

			}else{
				// Before login, the status line is cleared, not left with an upload name.
				if(CloudConst.miMediaLoginSuccess){
					
					String downFileName = data.get("fileName").toString();

					holder.text2.setText(downFileName+" uploading");
				}else{
					holder.text2.setText("");
				}
			}
			
			// A new listener is attached on each bind; a click calls the activity's miMediaLogin.
			holder.login.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((DashboardActivity)context).miMediaLogin();
				}
			});
		}else if(type == 0){
			holder.login.setVisibility(View.GONE);
			holder.start_btn.setVisibility(View.GONE);
			// The row map must contain "albumName", because calling toString on a missing value
			// throws.
			albumName = data.get("albumName").toString();
			
			holder.text.setText(albumName+":Photo("+image+")/video("+video+")");

			holder.progressbar.setProgress(progress);

			if(progress==1000){
				
				holder.text2.setText("finished");
				
				holder.start_btn.setVisibility(View.GONE);

				((DashboardActivity)context).downHandler.sendEmptyMessage(1);

			}else{

				// For example, changeCount 3 and count 10 show "3/10".
				holder.text2.setText(changeCount+"/"+count);
			}
		}
		return convertView;

	}

}

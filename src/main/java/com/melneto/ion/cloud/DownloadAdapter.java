/*
 * Feeds a list view from the shared queue in CloudConst: position i shows downloadInfos[i] with
 * the size stored for fileList[i]. Each row holds a name, a progress bar whose maximum is the file
 * size, and either a login button or a start button. The login flag and the progress decide which
 * button shows. Row views are reused through a ViewHolder kept in the view's tag, and the login
 * button forwards to the Dashboard activity's login.
 */
package com.melneto.ion.cloud;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.DashboardActivity;

/**  
 * 功能：用于显示下载或上传列表的控件  
 */  
public class DownloadAdapter extends BaseAdapter {  
    /**
     * When 1, rows get the cloud icon; it is applied only when a row is first inflated, so
     * changing it later affects new rows only.
     */
    private int type;  
    LayoutInflater inflater = null;
    private Context context;  
    private int filePosition; 
    public DownloadAdapter(Context context) {  
        this.context = context;  
    }  
  
    public DownloadAdapter(Context context, int type) {  
        this.context = context;  
        this.type = type;  
    }  
  
    public int getType() {  
        return type;  
    }  
  
    public void setType(int type) {  
        this.type = type;  
    }  
  
    @Override  
    public int getCount() {  
        // The count comes from downloadInfos, while getView also indexes fileList at the same
        // position, so both lists must be at least this long.
        return CloudConst.downloadInfos.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return CloudConst.downloadInfos.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) { 
    	System.out.println("getView11=="+CloudConst.downloadInfos.size());
        DownloadInfo downloadInfo = CloudConst.downloadInfos.get(position);  
        this.filePosition=position;
        System.out.println(position+"position"+downloadInfo.getProgress());
        String fileName=CloudConst.fileList.get(position).toString();
        // Every path in fileList needs an entry in fileSize; a missing one makes toString throw a
        // NullPointerException.
        String fileSize=CloudConst.fileSize.get(fileName).toString();
        ViewHolder viewHolder = null;  
        // Lookups and the bar's maximum are done once per inflated view; recycled views take their
        // holder from the tag.
        if (convertView == null) {  
        	if(inflater == null){  
        		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	}  
        	convertView = inflater.inflate(R.layout.cloud_progress_row, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_type= (ImageView)convertView.findViewById(R.id.iv_type);
            if(type==1){  
            	viewHolder.iv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_pop_cloud));
            } 
            //文件名称
            viewHolder.text = (TextView) convertView.findViewById(R.id.text_file_count); 
            //控制进度条的
            viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar); 
            //进度条的数字
            viewHolder.text2 = (TextView) convertView.findViewById(R.id.text_down_count);  
            //登录按钮
            viewHolder.login = (Button) convertView.findViewById(R.id.cloud_login);  
            //下载时的按钮设置
            viewHolder.start_btn=(ImageButton) convertView.findViewById(R.id.start_btn);
            viewHolder.start_btn.setId(position);

            // The size is parsed as an int, so a file above Integer.MAX_VALUE bytes (about 2 GB)
            // throws NumberFormatException.
            int size= Integer.parseInt(fileSize);
            viewHolder.progressbar.setMax(size);
            convertView.setTag(viewHolder);  
        }else {  
            viewHolder = (ViewHolder)convertView.getTag();  
        }  
        
        // There are three states. Logged out shows login only. Logged in with progress below the
        // size, e.g. 1024 of 2048, shows start only. Progress equal to the size hides both.
        // Progress above the size matches no branch and keeps the recycled row's visibility.
        if(CloudConst.miMediaLoginSuccess==false){
        	//账号未登录,显示登录开关
        	viewHolder.login.setVisibility(View.VISIBLE);
        	//下载按钮设置为不可见
        	viewHolder.start_btn.setVisibility(View.GONE);
        }else if(downloadInfo.getProgress()<Integer.parseInt(fileSize)){
        	//账号已登录并且，未传输完成，显示开始按钮
        	viewHolder.login.setVisibility(View.GONE);
        	viewHolder.start_btn.setVisibility(View.VISIBLE);
        }else if(downloadInfo.getProgress()==Integer.parseInt(fileSize)){
        	//登录成功，且已传输完成
        	viewHolder.login.setVisibility(View.GONE);
        	viewHolder.start_btn.setVisibility(View.GONE);
        }
        
        
        viewHolder.text.setText(downloadInfo.getFileName());  
        viewHolder.progressbar.setProgress(downloadInfo.getProgress());    
        // A fresh listener replaces the old one on each bind; if no Dashboard activity is
        // registered, the click does nothing.
        viewHolder.login.setOnClickListener(new View.OnClickListener() {
  			Activity acitivity;
  			@Override  
			public void onClick(View v) {
				ActivityManager.getScreenManager();
  				acitivity = (Activity) ActivityManager.getActivity("DashboardActivity");
  				if(acitivity != null){
  					//登录小米
  					((DashboardActivity)acitivity).miMediaLogin();
  				}
			}  
        });
        return convertView;  
    }
    
    
    
    /**
     * Caches the row's child views so a reused row skips findViewById.
     */
    static class ViewHolder{
    	//添加视频图片标志
    	public ImageView iv_type;
        public TextView text;
        public ProgressBar progressbar; 
        public TextView  text2;
        public Button login;
        public ImageButton start_btn;
    }
}

/*
 * Binds the shared dashcam list ION.carData to list rows. Each row shows title, size, length or
 * resolution, and date, with a cached thumbnail or a placeholder. When a row has no thumbnail
 * while the camera Wi-Fi link is up, it schedules a CarDownBitmapRunnable on the shared pool. A
 * per-entry "isDowning" flag keeps the same entry from being scheduled twice. changeState toggles
 * an entry's selection, keeps the global selected, video and image counters up to date, and adds
 * or removes the entry's "folderName/title" key in the save or delete list chosen by ION.model.
 */
package com.melneto.ion.ion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneto.ion.R;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;

import java.util.HashMap;

public class CarListViewAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Context context;
    private Bitmap bitmap;
    public CarListViewAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // Count, items and ids come straight from ION.carData, and the id is the position. The
        // list must only change on the UI thread before notifyDataSetChanged.
        return ION.carData.size();
    }

    @Override
    public Object getItem(int position) {

        return ION.carData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        boolean flag = true;
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.car_item, null);


            holder = new ViewHolder();
            holder.car_image = convertView.findViewById(R.id.car_image);
            holder.protected_image_flag =  convertView.findViewById(R.id.protected_image_flag);
            holder.title = convertView.findViewById(R.id.title);
            holder.size = convertView.findViewById(R.id.size);
            holder.length = convertView.findViewById(R.id.length);
            holder.file_date = convertView.findViewById(R.id.file_date);


            convertView.setTag(holder);
        } else {
            // A recycled row may still show the protected badge from an earlier entry. It is
            // hidden first and only turned back on below.
            holder = (ViewHolder) convertView.getTag();
            holder.protected_image_flag.setVisibility(View.GONE);
        }

        HashMap<String, Object> map = ION.carData.get(position);
        String fileName = map.get("title").toString();
        String folderName = map.get("folderName").toString();
        holder.title.setText(fileName);
        Object tmpO = map.get("time");
        // Thumbnails are looked up by "folderName/title", for example "front/a.mp4".
        bitmap =  ION.carBitmaps.get(folderName+"/"+fileName);
        long time=0;

        if(tmpO!=null){
            time = (Long) tmpO;
        }
        // The "size" value must be a Long; the cast fails on any other type.
        holder.size.setText("Size:"+ Utils.getFormatSize((Long) map.get("size")));

        String fileType = Utils.getMIMEType(fileName);
        holder.length.setText("");
        // Length and quality tag are shown only for videos that have a "time" value. By pixel
        // count, 1920×1080 = 2073600 gets "FHD", 1280×720 = 921600 gets "HD", and 640×480 = 307200
        // gets no tag.
        if(fileType.equals("video")&&tmpO!=null){
            if(map.get("length")!=null){
                holder.length.setText("Length:"+map.get("length").toString());
            }
            String picTag = "";
            if(map.get("width")!=null&&map.get("height")!=null){
                Integer width = (Integer) map.get("width");
                Integer height = (Integer) map.get("height");
                if(width*height>=1228800) {
                    picTag = "FHD";
                }else if(width*height>=540000) {
                    picTag = "HD";
                }
            }
            bitmap = MyBitmap.photoSuperposition(bitmap,null,picTag);
        }else if(fileType.equals("image")){
            holder.length.setText("Resolution:"+map.get("width")+" * "+map.get("height"));
        }

        // A timestamp of exactly midnight is shown as a date only. A missing "time" is formatted
        // from 0.
        String dateForm = Utils.long2date(time, "yyyy-MM-dd HH:mm:ss");
        if(dateForm.endsWith("00:00:00"))
        {
            dateForm = Utils.long2date(time, "yyyy-MM-dd");
        }
        holder.file_date.setText("Date:"+dateForm);

        // flag defaults to true. The badge appears only when the entry's "protected" value is
        // false.
        tmpO = map.get("protected");
        if(tmpO!=null){
            flag = (boolean)tmpO;
        }
        if(bitmap!=null){
            if(!flag){
                holder.protected_image_flag.setVisibility(View.VISIBLE);// 如果是保护视频则显示保护标志
            }
            // Checked rows get a selection overlay: selectBitmap in model 1 and selectDelBitmap in
            // model 2.
            if((Boolean)map.get("checked")){
                if(ION.model==1){
                    holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(bitmap, MyBitmap.selectBitmap));
                    if(!flag){
                        holder.protected_image_flag.setVisibility(View.VISIBLE);// 如果是保护视频则显示保护标志
                    }
                }else if(ION.model==2){
                    holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(bitmap,MyBitmap.selectDelBitmap));
                    if(!flag){
                        holder.protected_image_flag.setVisibility(View.VISIBLE);// 如果是保护视频则显示保护标志
                    }
                }
            }else{
                holder.car_image.setImageBitmap(bitmap);
            }

        }else{
            if(!flag){
                holder.protected_image_flag.setVisibility(View.VISIBLE);// 如果是保护视频则显示保护标志
            }
            if(fileType.equals("video")){
                if((Boolean)map.get("checked")){
                    if(ION.model==1){
                        holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(MyBitmap.videoBitmap, MyBitmap.selectBitmap));
                    }else if(ION.model==2){
                        holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(MyBitmap.videoBitmap, MyBitmap.selectDelBitmap));
                    }
                }else{
                    holder.car_image.setImageBitmap(MyBitmap.videoBitmap);
                }

            }else if(fileType.equals("image")){
                if((Boolean)map.get("checked")){
                    if(ION.model==1){
                        holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(MyBitmap.loadingBitmap,MyBitmap.selectBitmap));
                    }else if(ION.model==2){
                        holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(MyBitmap.loadingBitmap, MyBitmap.selectDelBitmap));
                    }
                }else{
                    holder.car_image.setImageBitmap(MyBitmap.loadingBitmap);
                }
            }

            // With no thumbnail, a download is scheduled only while both connection flags are true
            // and the entry is not already marked "isDowning". Both branches schedule the
            // download. The scroll-window branch also clears scrollStart once the last row of the
            // window, scrollEnd, is bound.
            if(ION.isConnectionWifi&&ION.isConnectionIONCamera) {
                Object isDownObject = map.get("isDowning");
                boolean isDown = false;
                if(isDownObject!=null){
                    isDown = (boolean) map.get("isDowning");
                }
                if(isDown==false){
                    if(ION.scrollStart==true&&position>=ION.scrollFirst&&position<=ION.scrollEnd){
                        map.put("isDowning", true);
                        DownThreadPool.pool.execute(new CarDownBitmapRunnable(position));
                        if(position==ION.scrollEnd){
                            ION.scrollStart = false;
                        }
                    }else if(isDown==false){
                        DownThreadPool.pool.execute(new CarDownBitmapRunnable(position));
                        map.put("isDowning", true);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Toggles "checked" for one entry. Deselecting when the count is already 0 clamps the counters
     * to 0 instead of going negative. Names ending in ".mp4" or ".MP4" count as videos and all
     * others as images. The button text always comes from the first context in ION.contextList.
     */
    public void changeState(int position) {
        HashMap<String, Object> map = ION.carData.get(position);
        Boolean isSelected = (Boolean) map.get("checked");
        String fileName = (String) map.get("title");
        String folderName = (String) map.get("folderName");
        Bitmap bitmap =  ION.carBitmaps.get(folderName+"/"+fileName);
        if( isSelected ){
            if(ION.selectedCount>0){
                ION.selectedCount--;
                if(fileName.endsWith(".mp4")||fileName.endsWith(".MP4")){
                    ION.videoSelect = ION.videoSelect - 1 ;
                }else{
                    ION.imageSelect = ION.imageSelect - 1 ;
                }

            }else{
                ION.selectedCount = 0;
                if(fileName.endsWith(".mp4")||fileName.endsWith(".MP4")){
                    ION.videoSelect = 0;
                }else{
                    ION.imageSelect = 0;
                }
            }
        }else{
            ION.selectedCount++;
            if(fileName.endsWith(".mp4")||fileName.endsWith(".MP4")){
                ION.videoSelect++;
            }else{
                ION.imageSelect++;
            }
        }

        ION.contextList.get(0).buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
        map.put("checked",!isSelected);
        // isSelected still holds the old state here. A newly selected entry is added to the save
        // list and position map in model 1, or to the delete list in model 2, and a deselected one
        // is removed again.
        if( !isSelected ){
            if(ION.model==1){
                ION.save2albums.add(folderName+"/"+fileName);
                ION.selectPos.put(folderName+"/"+fileName,position);
            }else if(ION.model==2){
                ION.deleteCarFileName.add(folderName+"/"+fileName);
            }
        }else{
            if(ION.model==1){
                ION.save2albums.remove(folderName+"/"+fileName);
                ION.selectPos.remove(folderName+"/"+fileName);
            }else if(ION.model==2){
                ION.deleteCarFileName.remove(folderName+"/"+fileName);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Converts "hh:mm:ss" to milliseconds. For example, "01:02:03" gives 3600 + 120 + 3 = 3723
     * seconds, which is 3723000 ms. Any string without exactly three parts gives 0, and a
     * non-numeric part throws NumberFormatException.
     */
    private int getSecond(String str) {
        String[] temp = str.split(":");
        int length = 0;
        if (temp.length == 3) {
            length = length + Integer.parseInt(temp[0], 10) * 3600;
            length = length + Integer.parseInt(temp[1], 10) * 60;
            length = length + Integer.parseInt(temp[2], 10);
        }

        return length * 1000;

    }
    /**
     * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        ImageView car_image;
        ImageView protected_image_flag;
        TextView title;
        TextView size;
        TextView length;
        TextView file_date;
    }


}

/*
 * Binds a list of Clip objects to gallery rows made of a thumbnail, a title and a checkbox, and
 * keeps one clip selected when rows are clicked through onItemClick. The constructor sizes
 * thumbnails from the given screen width and sets up an ImageLoader with a scaled placeholder and
 * a disk cache. getView asks that loader for each row's image, stores a GalleryViewHolder as the
 * row's tag, and records the first row drawn for a clip on the clip itself. onItemClick relies on
 * those tags and recorded rows to reach the checkboxes of rows other than the one clicked.
 */
package com.dravitor.videowallpaper.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitor.image.DiskCacheConfig;
import com.dravitor.image.ImageLoader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private Context context ;
	private List clips = null ;
	private int itemLayoutId ;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private int screenWidth = 480 ;
	private int screenHeight = 800 ;
	private int thumbWidth = 0 ;
	private int thumbHeight = 0 ;
	private Bitmap loadingBitmap = null ;
	
	/**
	 * clips holds the given list itself, so changes made to it elsewhere show up in getCount and
	 * getView without a new adapter.
	 */
	public GalleryAdapter(Context context, List movieClips, int width, int height) {
		this.context = context;
		this.itemLayoutId = R.layout.gallery_item;
		this.screenWidth = width ;
		this.screenHeight = height ;	
		
        inflater = (LayoutInflater) this.context.getSystemService(
                android.content.Context.LAYOUT_INFLATER_SERVICE);
 
        // Thumbnails take half the screen width with integer division, so a width of 721 gives
        // 360; the height comes from ImageLoader.ASPECT_RATIO and is truncated to an int.
        thumbWidth = screenWidth/2 ;
        thumbHeight = (int)(thumbWidth*ImageLoader.ASPECT_RATIO) ;       

        
        loadingBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.loading_image) ;
        // The placeholder is scaled to the exact thumbnail size, so it fills the same area as a
        // loaded thumbnail.
        loadingBitmap = Bitmap.createScaledBitmap(loadingBitmap, thumbWidth, thumbHeight, true) ;
                
		this.clips = movieClips ;
	      
		DiskCacheConfig cacheConfig = new DiskCacheConfig(this.context, "thumbs");
        cacheConfig.setCacheSizeFraction(0.40f);
        
        // Both size pairs passed to the loader are the thumbnail size; the placeholder and cache
        // config are set before initCache is called.
        imageLoader = new ImageLoader(this.context, thumbWidth, thumbHeight, thumbWidth, thumbHeight) ;
        imageLoader.setLoadingImage(loadingBitmap);
        imageLoader.setCacheConfig(cacheConfig);
        imageLoader.initCache();
	}
	
	public Clip getClip(int position)
	{
		return (Clip)clips.get(position) ;
	}
	
	@Override
	public int getCount() {
		return clips.size();
	}

	@Override
	public Object getItem(int position) {
		return getClip(position) ;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image ;
        CheckBox chkBox ;
        TextView text ;
        GalleryViewHolder holder ;
        
        View view = convertView;
        
        
        
        // A fresh row gets a new holder; a recycled row reuses the holder left in its tag by an
        // earlier call, and its fields are overwritten below for this position.
        if (view == null) { 
            view = inflater.inflate(itemLayoutId, parent, false);
            
        	image = (ImageView)view.findViewById(R.id.dispImage) ;
        	chkBox = (CheckBox)view.findViewById(R.id.chkBox) ;
        	text = (TextView)view.findViewById(R.id.titleText) ;        	
            
            holder = new GalleryViewHolder(this) ;
        }
        else {
        	image = (ImageView)view.findViewById(R.id.dispImage) ;
        	chkBox = (CheckBox)view.findViewById(R.id.chkBox) ;
        	text = (TextView)view.findViewById(R.id.titleText) ;  
        	
            holder = (GalleryViewHolder)view.getTag() ;
        }
        
        Clip clip = (Clip)clips.get(position);
        
        // Video thumbnails are requested by the clip id turned into a string, every other media
        // type by its file path.
        if (clip.getMediaType() == MediaType.VIDEO)
        {
	        imageLoader.loadImage(clip.getId().toString(), image) ;
        }else
        {
            Log.d("PLANB_IMAGELISTADAPTER", "TEST :"+clip.getFilePath());
            imageLoader.loadImage(clip.getFilePath(), image) ;
        }
        
        image.setMaxHeight(thumbHeight);
        
        text.setText(clip.getTitle());
        
        holder.thumbView = image ;
        holder.checkBox = chkBox ;
        holder.position = position ;
        
        // onItemClick and bindChecked read this tag back to find the row's checkbox and position.
        view.setTag(holder) ;
        
        chkBox.setTag(Integer.valueOf(position)) ;
        
        // Only the first row drawn for a clip is recorded; onItemClick walks these recorded rows
        // to clear old checkboxes.
        if (clip.getThumbnailView() == null)
        {
        	clip.setThumbnailView(view) ;
        }
        
        // The checkbox is set from the clip's selected flag on every bind, so a recycled row does
        // not keep the check of the clip it showed before.
        if (((Clip)clips.get(position)).isSelected())
        {
        	chkBox.setChecked(true) ;
        	chkBox.setSelected(true) ;
        }
        else
        {
        	chkBox.setChecked(false) ;
        	chkBox.setSelected(false) ;
        }
        
        return view;
    }
	
	/**
	 * Toggles the clicked clip, then clears the flag and checkbox of every clip that has a
	 * recorded row, the clicked one included, and finally checks and selects the clicked clip. The
	 * clicked clip therefore always ends up selected: clicking an already selected clip flips it
	 * to false, the loop keeps it false, and the last step sets it true. Clips never drawn have no
	 * recorded row and keep their flag.
	 */
	public void onItemClick(int position, View view) {
		
		Log.d("PLANB_IMAGELISTADAPTER", "clickItem!"+((Clip)clips.get(position)).getFilePath());
		
		((Clip)clips.get(position)).setSelected(!((Clip)clips.get(position)).isSelected()) ;
		
        GalleryViewHolder holder = (GalleryViewHolder)view.getTag() ;
        CheckBox chkBox = holder.checkBox ;
        
        // Find Old ClipItem and Reset it
        for (int idx = 0 ; idx < clips.size() ; idx++ )
        {
        	Clip selClip = (Clip)clips.get(idx) ;
        	
        	View oldView = selClip.getThumbnailView() ;
        	if (oldView !=null)
        	{
        		selClip.setSelected(false);
        		
        		GalleryViewHolder oldHolder = (GalleryViewHolder)oldView.getTag() ;
        		CheckBox oldChkBox = oldHolder.checkBox ;
        		
        		oldChkBox.setChecked(false) ;
        		oldChkBox.setSelected(false) ;
        		
            	Log.d("PLANB_IMAGELISTADAPTER", "Reset File :"+selClip.getFilePath() +"  :"+ oldChkBox.isSelected() +"   ChkBox:"+oldChkBox) ;
        	}
        }
        
        chkBox.setChecked(true) ;
        chkBox.setSelected(true) ;
        
        Clip clip = (Clip)clips.get(position);
        clip.setSelected(true);
        
        Log.d("PLANB_IMAGELISTADAPTER", "Selected ColorTone :"+clip.getFilePath() );
    }
    
    /**
     * Reads the holder from the row's tag and stores the same thumbnail view and holder back, so
     * the tag stays as getView left it.
     */
    public void bindChecked(View view, boolean isChecked) {
    	GalleryViewHolder holder = (GalleryViewHolder) view.getTag();
        int position = holder.position;
        ImageView thumbView = holder.thumbView;
        CheckBox checkBox = holder.checkBox;
 
        if (isChecked) {
            Clip moviesClip = (Clip) clips.get(position);
        }
 
        holder.thumbView = thumbView;
        view.setTag(holder);
    }   

}

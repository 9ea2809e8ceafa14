/*
 * Binds a list of Clip objects to rows made of a thumbnail, a title and a checkbox, and lets any
 * number of clips be selected. The constructor sizes thumbnails from the screen width and sets up
 * an ImageLoader with a scaled placeholder and a disk cache. getView loads each row's image and
 * tags the row with a MediaViewHolder. onItemClick reads that holder back and flips only the
 * clicked clip and its checkbox.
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

public class MediaListAdapter extends BaseAdapter {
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
	 * The list is kept by reference, so changes made to it elsewhere are seen by getCount and
	 * getView.
	 */
	public MediaListAdapter(Context context, List movieClips, int width, int height) {
		this.context = context;
		this.itemLayoutId = R.layout.gallery_item;
		this.screenWidth = width ;
		this.screenHeight = height ;	
		
        inflater = (LayoutInflater) this.context.getSystemService(
                android.content.Context.LAYOUT_INFLATER_SERVICE);
 
        // Half the screen width with integer division: 1080 gives 540, 481 gives 240. The height
        // is that width times ImageLoader.ASPECT_RATIO, truncated.
        thumbWidth = screenWidth/2 ;
        thumbHeight = (int)(thumbWidth*ImageLoader.ASPECT_RATIO) ;       

        
        loadingBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.loading_image) ;
        loadingBitmap = Bitmap.createScaledBitmap(loadingBitmap, thumbWidth, thumbHeight, true) ;
                
		this.clips = movieClips ;
		
		
		
		// The cache config uses the same name and size fraction as GalleryAdapter's.
		DiskCacheConfig cacheConfig = new DiskCacheConfig(this.context, "thumbs");
        cacheConfig.setCacheSizeFraction(0.40f);
        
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
        MediaViewHolder holder ;
        
        View view = convertView;
        
        
        
        // New rows get a fresh holder; recycled rows reuse the one in their tag, whose fields are
        // rewritten below.
        if (view == null) { 
            view = inflater.inflate(itemLayoutId, parent, false);
            
        	image = (ImageView)view.findViewById(R.id.dispImage) ;
        	chkBox = (CheckBox)view.findViewById(R.id.chkBox) ;
        	text = (TextView)view.findViewById(R.id.titleText) ;        	
            
            holder = new MediaViewHolder(this) ;
        }
        else {
        	image = (ImageView)view.findViewById(R.id.dispImage) ;
        	chkBox = (CheckBox)view.findViewById(R.id.chkBox) ;
        	text = (TextView)view.findViewById(R.id.titleText) ;  
        	
            holder = (MediaViewHolder)view.getTag() ;
        }
        
        Clip clip = (Clip)clips.get(position);
        
        // Videos are looked up by their id as a string, other media by file path.
        if (clip.getMediaType() == MediaType.VIDEO)
        {
	        imageLoader.loadImage(clip.getId().toString(), image) ;
        }else
        {
            Log.d("PLANB_MEDIALISTADAPTER", "TEST :"+clip.getFilePath());
            imageLoader.loadImage(clip.getFilePath(), image) ;
        }
        
        image.setMaxHeight(thumbHeight);
        
        text.setText(clip.getTitle());
        
        holder.thumbView = image ;
        holder.checkBox = chkBox ;
        holder.position = position ;
        
        // onItemClick and bindChecked depend on this tag to reach the row's checkbox and position.
        view.setTag(holder) ;
        
        chkBox.setTag(Integer.valueOf(position)) ;
        
        // The checkbox follows the clip's selected flag, so recycled rows don't carry over an old
        // check.
        if (((Clip)clips.get(position)).isSelected())
        {
        	Log.d("PLANB_MEDIALISTADAPTER", "Is Checked!!!");
        	chkBox.setChecked(true) ;
        	chkBox.setSelected(true) ;
        }
        else
        {
        	Log.d("PLANB_MEDIALISTADAPTER", "Is Not Checked!!!");
        	chkBox.setChecked(false) ;
        	chkBox.setSelected(false) ;
        }
        
        return view;
    }
	
	/**
	 * Flips only the clicked clip, so other selections are left as they are. The checkbox is first
	 * synced to the clip's flag, then both are inverted; for example, a selected clip ends
	 * unchecked with its flag false. The view passed in must carry a holder tag set by getView.
	 */
	public void onItemClick(int position, View view) {
		
		Clip clickedClip = (Clip)clips.get(position);
		MediaViewHolder holder = (MediaViewHolder)view.getTag() ;
        CheckBox chkBox = holder.checkBox ;
        
        Log.d("PLANB_MEDIALISTADAPTER", "clickItem! view:"+view+"   checkBox:"+chkBox);
		chkBox.setChecked(((Clip)clips.get(position)).isSelected());
		
		if (clickedClip.isSelected())
		{
			// Select->Unselect changed
	        chkBox.setChecked(false) ;
	        chkBox.setSelected(false) ;
        	Log.d("PLANB_MEDIALISTADAPTER", "Unchecked!");
			clickedClip.setSelected(false);
		}
		else
		{
			// Unselect -> Select Changed
	        chkBox.setChecked(true) ;
	        chkBox.setSelected(true) ;
        	Log.d("PLANB_MEDIALISTADAPTER", "Checked!");
	        clickedClip.setSelected(true);
		}
	 }
    
    /**
     * Reads the holder from the row's tag and writes the same thumbnail view and holder back,
     * leaving the row as getView bound it.
     */
    public void bindChecked(View view, boolean isChecked) {
    	MediaViewHolder holder = (MediaViewHolder) view.getTag();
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

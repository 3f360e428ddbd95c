/*
 * Feeds a paged drag-and-drop grid of live video windows. Device slots live in pages of cubeColumn
 * × cubeColumn DeviceInfo entries. view() binds each slot to a PlayItemContainer, and reuses a
 * window already in currentPlayItems when that window holds the same DeviceInfo. Most edits follow
 * one pattern: pagesToInfo flattens the pages, the flat list is changed, and infoToPages cuts it
 * back into pages, so the code treats a slot's flat position as the global index that
 * gridview.getSelectIndex() reports. stopPlay and stopPlayKeepWindowStates save the layout into
 * rememberInfos and stop every window, and rePlay and replaySingleWin rebuild from that saved
 * layout.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.common.gooclient.R;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGridAdapter;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.util.ThreadPoolUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LivePagedDropGridAdapter implements PagedDragDropGridAdapter {
	public List<Page> pages = new ArrayList<Page>();
	private static final String TAG = "LivePagedDropGridAdapter";
	private Context context;
	private PagedDragDropGrid gridview;
	/**
	 * Windows bound to playing slots: view() adds them, addToStop empties the list, and
	 * stopSingleWin and addChildren remove single entries.
	 */
	public List<PlayItemContainer> currentPlayItems = new ArrayList<PlayItemContainer>();
	/**
	 * Rows and columns per page, so each page has cubeColumn * cubeColumn slots (4 by default);
	 * resetPages is how it changes.
	 */
	private int cubeColumn = 2;
	/**
	 * Window whose DeviceInfo is checked, set by view(); the stop and single-window calls act on
	 * it.
	 */
	public PlayItemContainer currentChooseItem;
    private Queue<PlayItemContainer> needPlayItems = new ConcurrentLinkedQueue<PlayItemContainer>();
    /**
     * Hand-off queue between addToStop and startToStop; both touch it only while holding its own
     * lock.
     */
    private Queue<PlayItemContainer> needStopItems = new ConcurrentLinkedQueue<PlayItemContainer>();
    private int choosePage=0;
    private boolean stopingNow = false;
    /**
     * Layout saved when playback stops, read by rePlay and replaySingleWin; setLiveEmpty(false)
     * drops it once a window plays again.
     */
    ArrayList<DeviceInfo> rememberInfos;
    private deleteItemListener mDeleteItemListener;
    CheckBox mEmptyIndicator;
    PlayItemContainer.OnIOControlListener ioControlListener;
    PlayItemContainer.OnWinStatueCheckListener winStatueCheckListener;
    PlayItemContainer.onTalkingStatueChangeListener mOnTalkingStatueChangeListener;
    PlayItemContainer.OnRemoteSearchListener searchListener;
    /**
     * With pages still empty, resetPages builds one page of blank slots, and it calls
     * view.currentPage(), so view must not be null.
     */
    public LivePagedDropGridAdapter(Context ctx, PagedDragDropGrid view) {
        context = ctx;
        gridview = view;
        resetPages(cubeColumn);
    }
 
	public void setDeleteItemListener(deleteItemListener l){
		 this.mDeleteItemListener = l;
	 }
    
    public int getCubeColumn() {
		return cubeColumn;
	}
    
	public  List<PlayItemContainer> getCurrentPlayItems(){
    	return this.currentPlayItems;
    }
	
	public void setGridView(PagedDragDropGrid view){
		  this.gridview = view;
		  resetPages(cubeColumn);//适配布局
	}
	
    /**
     * Flattens with the old column count before storing col, then cuts the list again: five filled
     * slots at 2 columns make two pages, and at 3 columns one page of nine slots, four of them
     * blank. If the grid was showing a page that no longer exists, it moves to the last one.
     */
    public void resetPages(int col) {
    	ArrayList<DeviceInfo> deviceInfos;
    	deviceInfos = pagesToInfo();
    	cubeColumn = col;
        pages.clear();
        pages = infoToPages(deviceInfos);
        if(gridview.currentPage()>=pages.size()){
        	gridview.restoreCurrentPage(pages.size()-1);
        }
    }
    
	/**
	 * Saves the layout, clears the track and single-play flags of the saved single-play slots,
	 * stops every window and leaves one blank page; the first saved slot is checked so view()
	 * picks it as the chosen window after rePlay.
	 */
	public void stopPlay() {
		rememberInfos = pagesToInfo();
		if (rememberInfos != null && rememberInfos.size() > 0) {
			for (int i = rememberInfos.size() - 1; i >= 0; i--) {
				DeviceInfo info = rememberInfos.get(i);
				if (info.isSinglePlay()) {
					info.setTrack(false);
					info.setSinglePlay(false);
				}
			}
		}
		if (this.currentChooseItem != null) {
			this.currentChooseItem.stopSearch();
			this.currentChooseItem.stop();
		}
		addToStop();
		startToStop();
		pages.clear();
		// infoToPages on an empty list still returns one page of blank slots, because its loop
		// runs at least once.
		pages = infoToPages(new ArrayList<DeviceInfo>());
		int count=rememberInfos.size();
		for (int i = 0; i < count; i++) {
			if(i==0){
				rememberInfos.get(i).setChecked(true);
			}else{
				rememberInfos.get(i).setChecked(false);
			}
		}
		gridview.restoreCurrentPage(0);
	}
	
    /**
     * Makes the first playing window the checked one and returns the grid to page 0; with no
     * playing window nothing changes.
     */
    public void cancelCheck() {
    	if(this.currentPlayItems.size()==0){
    		return;
    	}
    	try {
			for (int i = 0; i < this.currentPlayItems.size(); i++) {
				if (i == 0) {
					currentPlayItems.get(i).setChecked(true);
				} else {
					currentPlayItems.get(i).setChecked(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	gridview.restoreCurrentPage(0);
	}
	
	/**
	 * Same stop sequence as stopPlay, but the saved layout keeps its single-play, track and
	 * checked flags, and the chosen window's search is not stopped.
	 */
	public void stopPlayKeepWindowStates() {
		rememberInfos = pagesToInfo();
		if (this.currentChooseItem != null) {
			this.currentChooseItem.stop();
		}
		addToStop();
		startToStop();
		pages.clear();
		pages = infoToPages(new ArrayList<DeviceInfo>());
		gridview.restoreCurrentPage(0);
	}

	public void pausePlay(){
		if(this.currentPlayItems!=null && this.currentPlayItems.size()>0){
			for(PlayItemContainer item:currentPlayItems){
				item.remotePause();
			}
		}
	}

	public void ResumePlay(){
		if(this.currentPlayItems!=null && this.currentPlayItems.size()>0){
			for(PlayItemContainer item:currentPlayItems){
				item.remoteResume();
			}
		}
	}

	/**
	 * Resumes windows whose device and channel sit on currentPager and pauses those on every other
	 * page; devno is compared case-sensitively here, unlike in stopSingleWin and addChildren. An
	 * index past the last page does nothing.
	 */
	public void pausePagesPlay(int currentPager){
		try {
			if(pages==null || this.pages.size()<=currentPager){
			    return;
			}

			for (int k = 0; k < pages.size(); k++) {
				if (currentPager == k) {//resume
					for(DeviceInfo deviceinfo:pages.get(k).getItems()){
						if(this.currentPlayItems!=null && this.currentPlayItems.size()>0){
							for(PlayItemContainer item:currentPlayItems){
								if(item.getItem().getDevno().equals(deviceinfo.getDevno()) && item.getItem().getChannel()==deviceinfo.getChannel()){
									item.remoteResume();
								}
							}
						}
					}
				}else{//pause
					for(DeviceInfo deviceinfo:pages.get(k).getItems()){
						if(this.currentPlayItems!=null && this.currentPlayItems.size()>0){
							for(PlayItemContainer item:currentPlayItems){
								if(item.getItem().getDevno().equals(deviceinfo.getDevno()) && item.getItem().getChannel()==deviceinfo.getChannel()){
									item.remotePause();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds pages from rememberInfos, marking each saved slot filled and single-play so view()
	 * binds them as playing windows; with nothing saved it keeps the current layout and sets the
	 * empty indicator.
	 */
	public void rePlay() {
		ArrayList<DeviceInfo> currentInfos = pagesToInfo();
		pages.clear();
		if (rememberInfos != null && rememberInfos.size() > 0) {
			for (DeviceInfo info : rememberInfos) {
				info.setEmpty(false);
				if (!info.isSinglePlay()) {
					info.setSinglePlay(true);
				}
			}
			// infoToPages pads rememberInfos itself with blank slots up to a full page.
			pages = infoToPages(rememberInfos);
		} else {
			pages = infoToPages(currentInfos);
			setLiveEmpty(true);
		}
		for(PlayItemContainer item:currentPlayItems){
			item.resetVideoSize();
		}
		gridview.restoreCurrentPage(0);
	}

	/**
	 * Stops the selected window and removes it from currentPlayItems by device and channel; the
	 * removal is followed by break, so the for-each never advances over the changed list. If the
	 * selected slot has no device number the check box is cleared, otherwise the slot loses
	 * single-play and the grid redraws.
	 */
	public void stopSingleWin(CheckBox checkBox) {
		if (currentPlayItems == null || currentPlayItems.size() <= 0) {
			checkBox.setChecked(false);
			return;
		}
		int position = gridview.getSelectIndex();
		if (currentChooseItem == null || position == -1) {
			checkBox.setChecked(false);
			return;
		}
		rememberInfos = pagesToInfo();
		currentChooseItem.getItem().setTrack(false);
		currentChooseItem.stopTrack();
		currentChooseItem.stop();
		for (PlayItemContainer item : currentPlayItems) {
			DeviceInfo info = item.getItem();
			DeviceInfo info1 = currentChooseItem.getItem();
			if (TextUtils.isEmpty(info.getDevno()) || TextUtils.isEmpty(info1.getDevno())) {
				continue;
			}
			if (info.getDevno().equalsIgnoreCase(info1.getDevno())
					&& info.getChannel() == info1.getChannel()) {
				synchronized (currentPlayItems) {
					currentPlayItems.remove(item);
				}
				break;
			}
		}
		if (currentPlayItems.isEmpty()) {
			setLiveEmpty(true);
		}
		// Splits the global index: with cubeColumn 2 (4 slots per page), index 5 gives page 1,
		// slot 1.
		int size = cubeColumn * cubeColumn;
		int currentPager = position / size;
		position = position % size;
		if (pages.size() > currentPager && pages.get(currentPager).getItems().size() > position) {
			DeviceInfo info = pages.get(currentPager).getItems().get(position);
			if (info.getDevno() == null || info.getDevno().length() <= 0) {
				checkBox.setChecked(false);
			} else {
				info.setSinglePlay(false);
				gridview.notifyDataSetChanged();
			}
		}
	}
    
	public boolean isPlaying() {
		if (currentPlayItems != null && currentPlayItems.size() > 0) {
			return true;
		}
		return false;
	}
	
	 /**
	  * Undoes stopSingleWin for the selected index: the saved slot at that index is marked filled
	  * and single-play, pages are rebuilt from the saved layout, and the slot on its page is set
	  * single-play before the grid redraws.
	  */
	 public void replaySingleWin(CheckBox checkBox) {
		 int position = gridview.getSelectIndex();
		 if(currentChooseItem==null || position==-1){
        	 checkBox.setChecked(false);
             return;
         }
		 int size = cubeColumn * cubeColumn;
         int currentPager=position/size;
         int pagePosition=position%size;
		// rememberInfos is indexed with the global position directly, since pagesToInfo keeps
		// blank slots in place ahead of the last filled one.
		if (rememberInfos != null && rememberInfos.size() > 0) {
			for (int i = 0; i < rememberInfos.size(); i++) {
				if (i == position) {
					rememberInfos.get(i).setEmpty(false);
					if (!rememberInfos.get(i).isSinglePlay()) {
						rememberInfos.get(i).setSinglePlay(true);
					}
				}
			}
			pages = infoToPages(rememberInfos);
		}
		if (pages.size() > currentPager
				&& pages.get(currentPager).getItems().size() > pagePosition) {
			DeviceInfo info = pages.get(currentPager).getItems().get(pagePosition);
			if (info.getDevno() == null || info.getDevno().length() <= 0) {
				checkBox.setChecked(false);
			} else {
				info.setSinglePlay(true);
				gridview.notifyDataSetChanged();
			}
		}
	 }
	
	 /**
	  * Under the needStopItems lock, at once, moves every playing window to the stop queue and
	  * empties currentPlayItems, so startToStop stops them all and then posts "Close_Completed" on
	  * the thread pool.
	  */
	 private void addToStop() {
	        synchronized(needStopItems){
	            for(PlayItemContainer item:currentPlayItems){
	                needStopItems.offer(item);
	            }
	            currentPlayItems.clear();
	        }
	    }
	
	 /**
	  * Stops windows under the same lock addToStop fills the queue with, and posts the event only
	  * after every stop() call has returned.
	  */
	 private void startToStop(){
	        synchronized (needStopItems){
	            while(!needStopItems.isEmpty()){
	                PlayItemContainer item = needStopItems.poll();
	                item.stop();
	            }
	        }
	        ThreadPoolUtil.execute(
	                new Runnable() {
	                    @Override
	                    public void run() {
	                        EventBus.getDefault().post("Close_Completed");
                        }
	                });
	    }
	    
	 /**
	  * Returns the DeviceInfo of each playing window in currentPlayItems order, skipping windows
	  * without one; the list is new but the DeviceInfo objects are shared.
	  */
	 public ArrayList<DeviceInfo> getCurrentPlayChildren() {
		 ArrayList<DeviceInfo> rememberInfos = new ArrayList<DeviceInfo>();
		 for (PlayItemContainer item : currentPlayItems) {
			 if(item.getItem()!=null){
				 rememberInfos.add(item.getItem());
			 }
		 }
		 return rememberInfos;
		}
	 
	    /**
	     * Sets the empty indicator when one is attached; clearing the flag also drops
	     * rememberInfos, so a later rePlay uses the current pages rather than an old saved layout.
	     */
	    private void setLiveEmpty(boolean flag){
	        if(mEmptyIndicator!=null)
	            mEmptyIndicator.setChecked(flag);
	        if(!flag){
	            rememberInfos = null;
	        }
	    }
	 
	public void setIoControlListener(PlayItemContainer.OnIOControlListener ioControlListener) {
		this.ioControlListener = ioControlListener;
	}

	public void setWinStatueListener(PlayItemContainer.OnWinStatueCheckListener l) {
		this.winStatueCheckListener = l;
	}
	
	public void setOnTalkingStatueChangeListener(PlayItemContainer.onTalkingStatueChangeListener l) {
		this.mOnTalkingStatueChangeListener = l;
	}

	public void setSearchListener(PlayItemContainer.OnRemoteSearchListener l) {
		this.searchListener = l;
	}

	public void setEmptyIndicator(CheckBox checkBox) {
        mEmptyIndicator = checkBox;
    }
	 
    @Override
    public int pageCount() {
        return pages.size();
    }

    /**
     * Out-of-range pages give an empty list, so itemCountInPage reports 0 for them instead of
     * throwing.
     */
    private List<DeviceInfo> itemsInPage(int page) {
        if (pages.size() > page) {
            return pages.get(page).getItems();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Reuses a window from currentPlayItems only when it holds this exact DeviceInfo object and
     * the slot is single-play; otherwise it inflates window_item, and a new window joins
     * currentPlayItems only for a filled single-play slot. A checked slot makes its window the
     * chosen one and moves the grid to that page.
     */
    @Override
	public View view(final int currentPager, final int position) {
        PlayItemContainer iv = null;
        DeviceInfo info=pages.get(currentPager).getItems().get(position);
        try {
            for (PlayItemContainer item : currentPlayItems) {
                if (item.getItem()==info && info.isSinglePlay()) {
                    iv = item;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean exit = true;
        if (iv == null) {
            iv = (PlayItemContainer) LayoutInflater.from(context).inflate(
                    R.layout.window_item, gridview, false);
            exit = false;
        }
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Portrait makes the video area nine tenths as tall as a column is wide, plus the bottom
        // strip: at 1080 wide and 2 columns that is 538 by 486 plus getBottomHeight(). Landscape
        // splits the height instead.
        if (width < height) {
            iv.setLayoutParams(new LinearLayout.LayoutParams(width
                    / cubeColumn - 2, width * 9 / cubeColumn / 10 + iv.getBottomHeight()));
        } else {
            iv.setLayoutParams(new LinearLayout.LayoutParams(width
                    / cubeColumn - 2, height / cubeColumn - 2));
        }
        // A reused window only needs its video resized, because its listeners were set when view()
        // created it.
        if (exit) {
        	iv.resetVideoSize();
        } else {
            iv.setItem(info, position);
            if(!info.isEmpty() && info.isSinglePlay()) {
            	currentPlayItems.add(iv);
            	setLiveEmpty(false);
				iv.setIoControlListener(ioControlListener);
            }
            iv.setSearchListener(searchListener);
			iv.setCheckChangeListener(winStatueCheckListener);
			iv.setTalkingStatueChangeListener(mOnTalkingStatueChangeListener);
        }
        
        if (info.isChecked()) {
            currentChooseItem = iv;
            this.choosePage=currentPager;
            gridview.restoreCurrentPage(choosePage);
        }
        getItem(currentPager,position);
        return iv;
    }

    @SuppressWarnings("deprecation")
	private void setViewBackground(LinearLayout view) {
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(context.getResources().getDrawable(R.drawable.list_selector_holo_light));
		} else {
			view.setBackgroundResource(R.drawable.list_selector_holo_light);
		}
	}
    
    private DeviceInfo getItem(int page, int position) {
        return itemsInPage(page).get(position);
    }

    @Override
    public int rowCount() {
        return cubeColumn;
    }

    @Override
    public int columnCount() {
        return cubeColumn;
    }

    @Override
    public int itemCountInPage(int page) {
        return itemsInPage(page).size();
    }

    private Page getPage(int page) {
        return pages.get(page);
    }

    @Override
    public int getPageWidth(int page) {
        return 0;
    }

    /**
     * Swaps stay within one page, so page sizes do not change.
     */
    @Override
    public void swapItems(int page, int origPosition, int newPosition) {
        Page p = getPage(page);
        p.swapItems(origPosition, newPosition);
    }

    /**
     * The removed slot is appended to the end of the previous page, so that page grows past
     * cubeColumn * cubeColumn until the next rebuild; on page 0 nothing moves.
     */
    @Override
    public void moveItemToPreviousPage(int currentPage, int pagePosition) {
        int prevPage = currentPage - 1;
        if (prevPage >= 0) {
            Page from = getPage(currentPage);
            Page to = getPage(prevPage);
            to.addItem(from.removeItem(pagePosition));
        }
    }

    @Override
    public int deleteDropZoneLocation() {
        return 1;
    }

    @Override
    public boolean disableZoomAnimationsOnChangePage() {
        return true;
    }

    /**
     * Same as the previous-page move; on the last page nothing moves.
     */
    @Override
    public void moveItemToNextPage(int currentPage, int pagePosition) {
        int nextPage = currentPage + 1;
        if (nextPage < pageCount()) {
            Page from = getPage(currentPage);
            Page to = getPage(nextPage);
            to.addItem(from.removeItem(pagePosition));
        }
    }

    /**
     * Rebuilds pages first; the DeviceInfo objects are kept, so the identity match below still
     * finds the slot's window. Nothing is removed here: the matching window and its position only
     * go to mDeleteItemListener, and the empty indicator is set when no window plays.
     */
    @Override
    public void deleteItem(int currentPage, int pagePosition) {
        resetPages(cubeColumn);
        gridview.scrollToPage(gridview.currentPage());
        for (PlayItemContainer item : currentPlayItems) {
            if (item.getItem() == getPage(currentPage).getItems().get(pagePosition)) {
                if(mDeleteItemListener!=null){
                    mDeleteItemListener.deleteItem(item,currentPage,pagePosition);
                }
                break;
            }
        }
        if(currentPlayItems.size()<1){
            if(mEmptyIndicator!=null)
                mEmptyIndicator.setChecked(true);
        }
    }

    @Override
	public void printLayout() {
	}

    @Override
    public boolean showRemoveDropZone() {
        return true;
    }
    
    @Override
    public Object getItemAt(int page, int pos) {
        Object obj = getPage(page).getItems().get(pos);
        return obj;
    }
    
    /**
     * Aligns the grid with deviceInfos, the wanted device list. Windows with no match are stopped
     * and their slots blanked. Matched devices are removed from deviceInfos in place, so only new
     * ones remain, and those fill blank slots first and then go at the end. A null list does
     * nothing.
     */
    public void addChildren(ArrayList<DeviceInfo> deviceInfos) {
		if(deviceInfos==null){
			return;
		}
    	ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>(); //被移除的playitem对应的deviceinfo
		ArrayList<PlayItemContainer> removePlayItem = new ArrayList<PlayItemContainer>(); //需要删除的playitem
		
		//检测哪个playitem没有在播放列表中
		for(PlayItemContainer item:currentPlayItems){
			boolean exit = false;
			for (DeviceInfo device : deviceInfos) {//检测item是否存在
				if (item.getItem().getDevno().equalsIgnoreCase(device.getDevno())
						&& item.getItem().getChannel() == device.getChannel()) {
					// Removing and then breaking at once keeps the for-each over deviceInfos from
					// continuing on the changed list.
					deviceInfos.remove(device);
					exit = true;
					break;
				}
			}
			if (!exit) {//不存在则停止并移除playitem
				item.stop();
				list.add(item.getItem());
				removePlayItem.add(item);
			}
		}
		
		currentPlayItems.removeAll(removePlayItem);
		
		//剔除channel
		ArrayList<DeviceInfo> deviceInfoFromPage = pagesToInfo();
		// Blanking an entry in the flattened list already blanks the page entry, since both hold
		// the same DeviceInfo objects.
		if (list.size() > 0) {//不存在移除deviceinfo
			for (DeviceInfo device : list) {
				for (DeviceInfo info : deviceInfoFromPage) {
					if (device.getDevno().equalsIgnoreCase(info.getDevno())
							&& device.getChannel() == info.getChannel()) {
						info.setEmpty(true);
						break;
					}
				}
				for (int i = 0; i < pages.size(); i++) {
					for (DeviceInfo info : pages.get(i).getItems()) {
						if (device.getDevno().equalsIgnoreCase(info.getDevno())
								&& device.getChannel() == info.getChannel()) {
							// Blank the slot in place and stop at the first match on this page.
							info.setEmpty(true);
							break;
						}
					}
				}
			}
		}
		
		//填入新增设备：先占用空窗口，不够则追加
        ArrayList<DeviceInfo> infos = pagesToInfo();
        // Example: infos [A, blank, C] with new [X, Y] gives [A, X, C, Y]; X takes index 1, C is
        // kept, and Y is appended at index 3.
        if(deviceInfos.size()>0){
            int j=0;
            int size = deviceInfos.size();
            // Ends only through the check on j, which each pass either advances or moves closer to
            // by appending once i passes the end.
            for (int i = 0; ; i++) {
                if (i < infos.size()) {
                    if (infos.get(i).isEmpty()) {// 发生变化
                        infos.set(i, deviceInfos.get(j).setEmpty(false).setChecked(false));
                        j++;
                    }
                } else {
                    infos.add(deviceInfos.get(j).setEmpty(false).setChecked(false));
                    j++;
                }
                if (j >= size) {
                    break;
                }
            }
        }

        // Drops each entry whose isSinglePlay() is false; i-- keeps the index on the element that
        // moved into the removed one's place, and later windows shift forward.
        for(int i=0;i<infos.size();i++){
            if(!infos.get(i).isSinglePlay()){
                infos.remove(i--);
            }
        }

        pages.clear();
        pages = infoToPages(infos);
        if(gridview.currentPage()>=pages.size()){
        	gridview.restoreCurrentPage(pages.size()-1);
        }
        gridview.notifyDataSetChanged();
        
    }

    /**
     * Joins all pages and trims only trailing blank slots, keeping inner blanks so positions stay
     * put: [A, blank, B, blank] becomes [A, blank, B].
     */
    private ArrayList<DeviceInfo> pagesToInfo() {
        ArrayList<DeviceInfo> result = new ArrayList<DeviceInfo>();
        for (int i = 0; i < pages.size(); i++) {
            result.addAll(pages.get(i).getItems());
        }
        for (int i = result.size() - 1; i >= 0; i--) {
            if (result.get(i).isEmpty()) {
                result.remove(i);
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Cuts the flat list into pages of cubeColumn * cubeColumn, padding the last page with new
     * DeviceInfo objects that are also appended to csList: five items at 2 columns give two pages
     * and grow csList to eight. The do-while always yields at least one page.
     */
    private ArrayList<Page> infoToPages(ArrayList<DeviceInfo> csList) {
        ArrayList<Page> result = new ArrayList<Page>();
        int pageCount = cubeColumn * cubeColumn;
        int page = 0;
        do {
            Page p = new Page();
            for (int i = 0; i < pageCount; i++) {
                int listIndex = (page * pageCount) + i;
                if (listIndex < csList.size()) {
                    p.addItem(csList.get(listIndex));
                } else {
                    DeviceInfo newC = new DeviceInfo();
                    csList.add(newC);
                    p.addItem(newC);
                }
            }
            result.add(p);
            page++;
        } while ((page*pageCount) < csList.size());

        return result;
    }
    
    /**
     * Told by deleteItem which playing window sits in the dropped slot.
     */
    public interface deleteItemListener{
        void deleteItem(PlayItemContainer playItem,int currentPage, int pagePosition);
    }
    
    
}

/*
 * Keeps two lists of installed apps: the shown list, which the view reads, and a full copy. The
 * shown list is rebuilt by a case-insensitive name filter and then reordered by the current sort
 * mode before the view is told to refresh. add() goes through filter(), so a new app appears only
 * if its name matches the last filter, and in sorted position. remove() deletes by package name
 * from both lists without re-sorting. sort(int) only acts when the mode changes, and subclasses
 * supply getView.
 */
package app.uninstall;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装软件列表Adapter
 * 
 *
 */
public abstract class AppListBaseAdapter extends BaseAdapter {
	
	Context mContext;
	List<AppInfo> mAppList = null;
	List<AppInfo> mAllAppList=null;
	/**
	 * -1 means no mode has been chosen, and sort() does nothing until sort(int) sets one of the
	 * values 0 to 5.
	 */
	private int mCurrentSortType = -1;
	/**
	 * Remembered so that add() can reapply the last search text to the rebuilt list.
	 */
	private String mCurrentFilterStr = "";
	
	public static final int SORT_BY_NAME_ASC = 0;
	public static final int SORT_BY_NAME_DESC = 1;
	public static final int SORT_BY_SIZE_ASC = 2;
	public static final int SORT_BY_SIZE_DESC = 3;
	public static final int SORT_BY_DATE_ASC = 4;
	public static final int SORT_BY_DATE_DESC = 5;
	
	/**
	 * mAppList is the list the view shows and is mutated in place; mAllAppList is a private copy of
	 * every app, so filtering can always rebuild from the full set.
	 */
	public AppListBaseAdapter(Context _context, List<AppInfo> _appList){
		mContext = _context;
		mAppList = _appList;
		
		mAllAppList = new ArrayList<AppInfo>();
		mAllAppList.addAll(_appList); 
	}
	
	/**
	 * Returns true when app1 must move after app2. Ascending modes test strictly greater, and
	 * descending modes invert that, so equal keys in a descending mode also return true. An
	 * unknown mode returns false.
	 */
	private boolean compare(AppInfo app1, AppInfo app2){
		boolean flag = false;
		
		if (mCurrentSortType == SORT_BY_NAME_ASC || mCurrentSortType == SORT_BY_NAME_DESC){
			flag = app1.getAppName().compareToIgnoreCase(app2.getAppName()) > 0;
			if (mCurrentSortType == SORT_BY_NAME_DESC){
				flag = !flag;
			}
		} else if (mCurrentSortType == SORT_BY_SIZE_ASC || mCurrentSortType == SORT_BY_SIZE_DESC){
			flag = app1.getAppSize() > app2.getAppSize();
			if (mCurrentSortType == SORT_BY_SIZE_DESC){
				flag = !flag;
			}
		} else if (mCurrentSortType == SORT_BY_DATE_ASC || mCurrentSortType == SORT_BY_DATE_DESC){
			flag = app1.getAppLastModified() > app2.getAppLastModified();
			if (mCurrentSortType == SORT_BY_DATE_DESC){
				flag = !flag;
			}
		}
		return flag;
	}
	
	/**
	 * Bubble sort: each inner pass walks from the end toward i and carries the first element under
	 * the current order down to index i. For example, sizes [3,1,2] ascending: i=0 swaps 3 and 1
	 * giving [1,3,2], and i=1 swaps 3 and 2 giving [1,2,3].
	 */
	private void sort(){
		if (mAppList != null && mCurrentSortType > -1){
			for(int i=0; i < mAppList.size()-1; i++){
				for(int j=mAppList.size()-2; j >= i; j--){
					if (compare(mAppList.get(j), mAppList.get(j+1))){
						swap(mAppList, j, j+1);					
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void swap(List _appList, int _index1, int _index2){
		Object _app = _appList.get(_index1);
		_appList.set(_index1, _appList.get(_index2));
		_appList.set(_index2, _app);
	}

	public void add(AppInfo _app){
		if (mAppList != null){
			// Only the full list grows here; filter() then decides whether the app is shown and
			// where.
			mAllAppList.add(_app);
			filter(mCurrentFilterStr);
		}
	}
	
	public void filter(String searchStr){
		if (mAppList != null){
			mAppList.clear();
			mAppList.addAll(mAllAppList);
			
			// Walks backwards so that each removal shifts only elements that have already been
			// checked.
			for(int i=mAppList.size()-1; i>=0; i--){
				if (!mAppList.get(i).getAppName().toLowerCase().contains(searchStr.toLowerCase())){
					mAppList.remove(i);
				}
			}
			sort();
			notifyDataSetChanged();
			mCurrentFilterStr = searchStr;
		}
	}
	
	@Override
	public int getCount() {
		return (mAppList == null ? 0 : mAppList.size());
	}
	
	public int getCurrentSortType(){
		return mCurrentSortType;
	}
	
	@Override
	public Object getItem(int position) {
		return (mAppList == null ? null : mAppList.get(position));		
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change whenever filtering or sorting reorders the list.
		return position;
	}
	
	public void remove(String pkgName){
		if (mAppList != null){
			// Only the first match in each list is removed, and deleting one element leaves the
			// rest in order, so no re-sort is needed.
			for(int i=0; i < mAppList.size(); i++){
				if (mAppList.get(i).getPackageName().equals(pkgName)){
					mAppList.remove(i);
					break;
				}
			}
			
			for(int i=0; i < mAllAppList.size(); i++){
				if (mAllAppList.get(i).getPackageName().equals(pkgName)){
					mAllAppList.remove(i);
					break;
				}
			}
			
			notifyDataSetChanged();
		}
	}
	
	public void sort(int sortType){
		// Asking for the current mode again is ignored, so a repeated call neither re-sorts nor
		// refreshes the view.
		if (mCurrentSortType != sortType){
			mCurrentSortType = sortType;
			sort();
			notifyDataSetChanged();
		}
	}
	
}

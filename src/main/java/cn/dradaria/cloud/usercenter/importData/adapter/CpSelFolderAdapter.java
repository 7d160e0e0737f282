/*
 * Browses storage folders for files to restore, as a list that a selection controller can remember
 * per folder. openItem, goUp and navigateTo change currentPath and level; before leaving a folder
 * they save its items to the controller. loadCurrentPath uses the controller's saved list for the
 * new path when there is one. Otherwise it lists the folder on a background thread and keeps only
 * directories and files of type codes 1 and 8. After each load, a listener receives the path with
 * the storage prefix replaced by a localized label.
 */
package cn.dradaria.cloud.usercenter.importData.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.importData.SelController;
import cn.dradaria.cloud.usercenter.importData.activity.RestoreContentActivity;
import cn.dradaria.cloud.utils.LogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.sdk.provide.ASfolderProvider;
import com.braranor.share.util.ASbitmapFactory;
import com.braranor.share.util.ASfileType;
import com.braranor.weshare.activity.select.CPFileItem;
import com.util.UriHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CpSelFolderAdapter extends CpSelBaseAdapter {

    /**
     * Absolute folder path being shown, or the "ROOT_STO_PATH" marker for the top level that lists
     * the storage roots.
     */
    private String currentPath;
    /**
     * Highest path goUp will climb to: either the marker or a storage root chosen in
     * setRootStorage.
     */
    private String rootPath2;
    private int level; //0: _ROOT_, 1:_phone_/_sd_, 2: sub-folder

    private OnPathChangedListener pathListener;
    /**
     * Used to launch viewers from openItem; set it through setActivity before opening files.
     */
    private Activity activity;

    private ASfolderProvider folderProvider;

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }


    /**
     * Starts at the marker root with level 0, so the first load lists the storage roots.
     */
    public CpSelFolderAdapter(Context context, SelController controller) {
        super(context, controller);
        filterType = 11;
        folderProvider = new ASfolderProvider();
        items = new ArrayList<CPFileItem>();
        rootPath2 = "ROOT_STO_PATH";

        level = 0;
        currentPath = "ROOT_STO_PATH";
        showFolders = true;
    }

    /**
     * 路径转换
     *
     * @param path 原始路径
     * @return 显示的路径
     */
    private String toDisplayPath(String path) {
        // Example: with an external path of /storage/emulated/0, the path
        // /storage/emulated/0/Backup becomes the phone label followed by /Backup. String.replace
        // swaps every occurrence, not just the prefix.
        if (path == null) {
            return "";
        }
        if (ASfolderProvider.isRootPath(path)) {
            return "";
        }
        String phonePath = ASlocalInfo.getExternalPath();
        // When there is no external path, even removable-storage paths map to an empty string.
        if (null == phonePath) {
            return "";
        }
        if (path.startsWith(phonePath)) {
            return path.replace(phonePath, context.getString(R.string.zas_fm_phone));
        }
        String sdPath = ASlocalInfo.getRemovableStoragePath();
        // A path outside the phone storage maps to an empty string when there is no removable
        // storage.
        if (null == sdPath) {
            return "";
        }
        if (path.startsWith(sdPath)) {
            return path.replace(sdPath, context.getString(R.string.zas_fm_sd));
        }
        return path;
    }

    /**
     * load folder select from cache
     *
     * @param folder path
     * @return if need load remote
     */
    @SuppressWarnings("unchecked")
    private boolean loadFromCache(String folder) {
        // With no controller there is no cache, so the caller should list from disk.
        if (null == this.controller) {
            return true;
        }
        HashMap<String, List<CPFileItem>> selections = this.controller
                .getSelections();
        // On a hit, the saved list replaces items and the method returns false, which tells
        // callers to skip the disk listing.
        if ((null != selections) && (null != selections.get(folder))) {
            items.clear();
            items.addAll(selections.get(folder));
            notifyDataSetChanged();
            return false;
        }

        return true;
    }

    /**
     * path change callback
     */
    private void notifyPathChanged() {
        // The root marker maps to an empty display path, so listeners receive "" at the top level.
        String dspPath = toDisplayPath(currentPath);
        if (null != this.pathListener) {
            pathListener.onPathChanged(dspPath);
        }
    }

    private void loadThumbnail(ImageView view, String path) {
        // The type code is taken from the file name alone.
        int fileTypeCode = ASfileType.getFileTypeCodeByName(path);
        // prefix, make the cache unique
        ASbitmapFactory.displayFileThumbnail(view, "folder:" + path, fileTypeCode, path);
    }

    /**
     * Stores a copy of the current items under currentPath, with a flag for whether any item is
     * checked. This must run before currentPath changes, as openItem and goUp do.
     */
    private void updateSelection() {
        if (null == this.controller) {
            return;
        }
        // True if at least one item in the current folder is checked.
        boolean checked = false;
        for (CPFileItem item : items) {
            if (item.checked) {
                checked = true;
                break;
            }
        }
        // A new list is stored so that a later items.clear does not empty the saved entry.
        controller.setSelection(currentPath, new ArrayList<CPFileItem>(items), checked);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: new rows are inflated and tagged with their holder, and recycled
        // rows reuse the tag.
        View cv = convertView;
        ItemViewHolder holder;
        if (null == cv) {
            cv = LayoutInflater.from(context).inflate(
                    R.layout.sel_file_item_storage, null);
            holder = new ItemViewHolder();
            holder.thumbnail = (ImageView) cv.findViewById(R.id.f_img);
            holder.nameView = (TextView) cv.findViewById(R.id.f_name);
            cv.setTag(holder);
        } else {
            holder = (ItemViewHolder) cv.getTag();
        }

        // If the position is past the end, the recycled view is returned without new data.
        if (position >= items.size()) {
            return cv;
        }

        CPFileItem item = items.get(position);

        holder.nameView.setText(item.name);

        // flagged marks directories, as set in FolderLoadTask, and these get the bundled folder
        // icon.
        if (item.flagged) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ico_folder, holder.thumbnail);
        } else {
            loadThumbnail(holder.thumbnail, item.path);
        }

        return cv;
    }

    /**
     * Empties the list and every saved selection, then redraws; it starts no listing itself.
     */
    public void refresh() {
        if (null == this.controller) {
            return;
        }
        items.clear();
        controller.clearSelection();
        notifyDataSetChanged();
    }

    public void openItem(int position) {
        // position must be within items.
        CPFileItem item = items.get(position);

        LogUtil.d("CpSelFolderAdapter", "name=" + item.name);
        // Directory: save this folder's items first, then descend one level and load the child.
        if (item.flagged) {
            updateSelection();
            currentPath = item.path;
            level++;
            loadCurrentPath();
        } else {    //open item
            // Only type codes 1 and 8 open anything; a file of any other code does nothing.
            int filetype = ASfileType.getFileTypeCodeByName(item.name);
            if (filetype == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File vcard = new File(item.path);
                Uri uri = null;
                // The file is turned into a Uri by a helper, and read and write grants are
                // attached to the intent.
                uri = UriHelper.getFileUri(context, vcard);
                intent.setDataAndType(uri, "text/x-vcard");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A missing activity, or one that cannot be launched, is logged and does not
                // propagate.
                try {
                    activity.startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    LogUtil.e("CpSelFolderAdapter", "open contact activity not found exception");
                } catch (Exception ex) {
                    LogUtil.e("CpSelFolderAdapter", "open contact activity exception: " + ex.getMessage());
                }
            } else if (filetype == 8) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("path", item.path);
                intent.putExtras(bundle);
                // Starts the restore screen in this app with the file's path under the "path" key.
                intent.setClass(context, RestoreContentActivity.class);
                try {
                    activity.startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    LogUtil.e("CpSelFolderAdapter", "open restore content activity not found exception");
                } catch (Exception ex) {
                    LogUtil.e("CpSelFolderAdapter", "open restore content activity exception: " + ex.getMessage());
                }
            }
        }
    }

    public void goUp() {
        // Does nothing at the chosen root, so the user cannot climb above rootPath2.
        if (currentPath.equals(rootPath2)) {
            return;
        }
        updateSelection();
        // Leaving a storage root goes back to the marker. Deeper folders move to their parent; for
        // example, /storage/emulated/0/Backup becomes /storage/emulated/0.
        if (level == 1) {
            currentPath = "ROOT_STO_PATH";
        } else {
            File cd = new File(currentPath);
            currentPath = cd.getParent();
        }

        level--;
        loadCurrentPath();
    }

    public void reload() {
        // Unlike loadCurrentPath, a cache hit here redraws without notifying the path listener.
        if (!loadFromCache(currentPath)) {
            return;
        }
        new FolderLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null path counts as root.
     */
    public boolean isRootPath() {
        if (currentPath == null) {
            return true;
        } else {
            return currentPath.equals(rootPath2);
        }
    }

    /**
     * Rebuilds a real path from a level and a display path made by toDisplayPath; a display path
     * matching neither label leaves the state unchanged.
     */
    public void navigateTo(int level, String shownPath) {
        if (level == 0) {
            // Compares references. The marker is a string literal and rootPath2 is only ever
            // assigned that literal or a storage path, so level 0 is ignored once a storage root
            // has been chosen.
            if (rootPath2 != "ROOT_STO_PATH") {
                return;
            }
            this.level = 0;
            currentPath = "ROOT_STO_PATH";
            loadCurrentPath();
            return;
        }

        if (level == 1) {
            // The label prefix picks which storage root becomes the current path.
            if (shownPath.startsWith(context.getString(R.string.zas_fm_phone))) {
                this.level = 1;
                currentPath = ASlocalInfo.getExternalPath();
                loadCurrentPath();
                return;
            } else if (shownPath.startsWith(context.getString(R.string.zas_fm_sd))) {
                this.level = 1;
                currentPath = ASlocalInfo.getRemovableStoragePath();
                loadCurrentPath();
                return;
            }

        } else {
            // Example: with the phone label "Phone", the display path "Phone/Backup/a" and an
            // external path of /storage/emulated/0, the current path becomes
            // /storage/emulated/0/Backup/a.
            String phonePath = context.getString(R.string.zas_fm_phone);
            if (shownPath.startsWith(phonePath)) {
                this.level = level;
                currentPath = ASlocalInfo.getExternalPath() + shownPath.substring(phonePath.length());
                loadCurrentPath();
                return;
            }

            String sdPath = context.getString(R.string.zas_fm_sd);
            if (shownPath.startsWith(sdPath)) {
                this.level = level;
                currentPath = ASlocalInfo.getRemovableStoragePath() + shownPath.substring(sdPath.length());
                loadCurrentPath();
                return;
            }
        }
    }

    /**
     * true picks primary external storage; false picks removable storage if present, otherwise the
     * marker root.
     */
    public void setRootStorage(boolean path) {
        if (path) {
            // phone
            rootPath2 = Environment.getExternalStorageDirectory().getAbsolutePath();
            level = 1;

        } else {
            if (ASlocalInfo.hasRemovableStorage()) {
                // sd
                rootPath2 = ASlocalInfo.getRemovableStoragePath();
                level = 1;

            } else {
                rootPath2 = "ROOT_STO_PATH";
                level = 0;
            }

        }
        // Only the path is set, and nothing is loaded; reload or a navigation call fills the list.
        currentPath = rootPath2;
    }

    private void loadCurrentPath() {
        // A cache hit updates at once and notifies the listener. Otherwise the background task
        // does both when it finishes.
        if (!loadFromCache(currentPath)) {
            notifyPathChanged();
            return;
        }
        new FolderLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private class ItemViewHolder {
        ImageView thumbnail = null;
        TextView nameView = null;
    }

    /**
     * Receives the display form of the path, which is empty at the marker root.
     */
    public interface OnPathChangedListener {
        void onPathChanged(String path);
    }

    public void setOnPathChangedListener(OnPathChangedListener pathListener) {
        this.pathListener = pathListener;
    }

    /**
     * Lists currentPath off the UI thread and publishes the result on the UI thread.
     */
    private class FolderLoadTask extends AsyncTask<String, Integer, List<ASfolderProvider.ASfolderInfo>> {

        private String path;

        @Override
        protected List<ASfolderProvider.ASfolderInfo> doInBackground(String... params) {
            // Captures the path when the task starts, so onPostExecute can tell if navigation
            // moved on.
            path = currentPath;
            return folderProvider.listFolders(path);
        }

        @Override
        protected void onPostExecute(List<ASfolderProvider.ASfolderInfo> list) {

            // A listing for a path that is no longer current is dropped.
            if (path != currentPath && (path == null || !path.equals(currentPath))) {
                return;
            }

            // The old rows are removed even when the listing is null, which leaves an empty list.
            items.clear();

            if (null != list) {
                for (ASfolderProvider.ASfolderInfo file : list) {
                    File fd = new File(file.path);
                    int filetype = ASfileType.getFileTypeCodeByName(file.path);
                    // Keeps directories and files of type codes 8 and 1; any other entry is
                    // skipped.
                    if (fd.isDirectory() || filetype == 8 || filetype == 1) {
                        CPFileItem item = new CPFileItem();
                        item.path = file.path;
                        item.name = file.name;
                        item.flagged = fd.isDirectory();
                        // Every kept entry, folder or file, is given fileType 1.
                        item.fileType = 1;
                        items.add(item);
                    } else {
                        continue;
                    }
                }
            }

            // onPause is empty in this class, so this call has no effect here.
            CpSelFolderAdapter.this.onPause();
            notifyDataSetChanged();
            notifyPathChanged();

        }
    }

}

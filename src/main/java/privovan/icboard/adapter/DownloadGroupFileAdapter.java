/*
 * Shows group files that can be downloaded, one row per GroupFileInfo with its name, description,
 * size and a download button whose label comes from the local GroupFileOperate database: update,
 * already downloaded, or download. When canLoadMore is on, the adapter adds a footer row after the
 * files. A scroll listener calls DownGroupFileListener.loadMore once that last position comes into
 * view. The loadingMore flag then blocks further requests until the host calls
 * setLoadingMore(false). The host can call setErrorText to replace the footer's text. A tap on
 * download hands the file to the listener, then marks the button as downloaded if storage write
 * permission is held.
 */
package privovan.icboard.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.db.GroupFileOperate;
import privovan.icboard.entity.GroupFileInfo;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.utils.PermissionUtil;

import java.util.List;

public class DownloadGroupFileAdapter extends RecyclerView.Adapter<DownloadGroupFileAdapter.MyHolder> {
    private Context mContext;
    private List<GroupFileInfo> infos;
    private DownGroupFileListener mListener;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int TYPE_FOOT = 1;
    private final int TYPE_CONTENT = 2;
    /**
     * Set to true when loadMore is requested and cleared only through setLoadingMore, so the host
     * must reset it or no further load requests are made.
     */
    private boolean loadingMore;
    /**
     * False at construction, so there is no footer until the user drags the list or
     * setCanLoadMore(true) is called; getItemCount adds one row while it is true.
     */
    private boolean canLoadMore;
    private GroupFileOperate dbOp;
    /**
     * While null, the footer keeps the text from the load_more layout.
     */
    private String errorText = null;
    public DownloadGroupFileAdapter(Context mContext, List<GroupFileInfo> infos, DownGroupFileListener listener) {
        this.mContext = mContext;
        this.infos = infos;
        this.mListener = listener;
        this.canLoadMore = false;
        dbOp = GroupFileOperate.getInstance(mContext);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType){
            // errorText is shown again whenever the footer is bound (onBindViewHolder).
            case TYPE_FOOT:
                if(errorText == null)
                    view = LayoutInflater.from(mContext).inflate(R.layout.load_more,parent,false);
                else{
                    view = LayoutInflater.from(mContext).inflate(R.layout.load_more,parent,false);
                    TextView tv = view.findViewById(R.id.load_more_show);
                    tv.setText(errorText);
                }
                return new MyHolder(view);
            case TYPE_CONTENT:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_group_file,parent,false);
                return new MyHolder(view);
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the user drags, canLoadMore is on, so getItemCount includes the footer from
                // then on.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    canLoadMore = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The list must use a LinearLayoutManager or a subclass of it, since any other
                // manager makes this cast throw.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPosition = manager.findLastVisibleItemPosition();
                if(!loadingMore){
                    // Example: with 10 files and canLoadMore on, getItemCount is 11, so loading
                    // starts once the last visible position reaches 10, which is the footer.
                    if( lastPosition >= getItemCount()-1 && canLoadMore){
                        if(mListener != null){
                            // The flag is set before the callback so that scroll events arriving
                            // during the load do not request it again.
                            loadingMore = true;
                            mListener.loadMore();
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Positions past the file list belong to the footer, which is rewritten only when an error
        // text is set.
        if(position < infos.size())
        holder.onBind(infos.get(position));
        else if(errorText != null)
            ((TextView) holder.itemView.findViewById(R.id.load_more_show)).setText(errorText);
    }

    @Override
    public int getItemCount() {
        if(canLoadMore)
            return infos.size()+1;
        return infos.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(isFootView(position))
            return TYPE_FOOT;
        return TYPE_CONTENT;
    }

    public boolean isFootView(int position){
        // The footer is the last position and exists only while canLoadMore is on. Example: with 5
        // files the count is 6 and position 5 is the footer.
        return (canLoadMore && position >= getItemCount()-1);
    }

    public void setLoadingMore(boolean loading){
        loadingMore = loading;
    }
    public void setErrorText(String errorText){
        this.errorText = errorText;
    }
    public void setCanLoadMore(boolean canLoad){
        canLoadMore = canLoad;
    }
    public interface DownGroupFileListener{
        void download(GroupFileInfo info);
        void loadMore();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        Holder holder;
        public MyHolder(View itemView) {
            super(itemView);
            // The Holder fields are filled only when no Holder was stored on the view. In a footer
            // view these lookups find nothing.
            holder = (Holder) itemView.getTag();
            if(holder == null){
                holder = new Holder();
                holder.tv_groupDesc = itemView.findViewById(R.id.tv_download_groupDesc);
                holder.tv_groupName = itemView.findViewById(R.id.tv_download_group_name);
                holder.tv_groupSize = itemView.findViewById(R.id.tv_download_groupSize);
                holder.btn_download = itemView.findViewById(R.id.btn_download);
            }

        }
        void onBind(final GroupFileInfo info){
            holder.tv_groupSize.setText(info.getGroupSize() +"");
            holder.tv_groupDesc.setText(info.getGroupDesc());
            holder.tv_groupName.setText(info.getGroupName());
            // The update check comes first, so a file that has an update keeps a clickable button
            // and gets the click listener, even if it was downloaded.
            if(dbOp.isUpdate(info)){
                // A SYSTEM_LANGUAGE of "zh" selects the Chinese strings, and any other value
                // selects the English ones.
                if(ConstantValus.SYSTEM_LANGUAGE.equals("zh")){
                    holder.btn_download.setText(R.string.update_file_zh);
                }else
                    holder.btn_download.setText(R.string.update_file_en);
            }else {
                if(dbOp.isDownload(info.getGroupName())){
                    holder.btn_download.setClickable(false);
                    if(ConstantValus.SYSTEM_LANGUAGE.equals("zh")){
                        holder.btn_download.setText(R.string.downloaded_file_zh);
                    }else
                        holder.btn_download.setText(R.string.downloaded_file_en);
                    // A downloaded file returns here with the button unclickable and no click
                    // listener attached.
                    return;
                }
                if(ConstantValus.SYSTEM_LANGUAGE.equals("zh")){
                    holder.btn_download.setText(R.string.download_file_zh);
                }else
                    holder.btn_download.setText(R.string.download_file_en);
            }
            holder.btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // download is called whatever the permission state, but the button is switched
                    // to downloaded and disabled only if WRITE_EXTERNAL_STORAGE is granted at
                    // click time.
                    mListener.download(info);
                    if(PermissionUtil.havePermission(mContext,"android.permission.WRITE_EXTERNAL_STORAGE")){
                        if(ConstantValus.SYSTEM_LANGUAGE.equals("zh")){
                            holder.btn_download.setText(R.string.downloaded_file_zh);
                        }else
                            holder.btn_download.setText(R.string.downloaded_file_en);
                        holder.btn_download.setClickable(false);
                    }

                }
            });
        }
    }

    /**
     * Holds the views of one content row so the binding code can reach them through
     * MyHolder.holder.
     */
    static class Holder{
        TextView tv_groupName;
        TextView tv_groupDesc;
        TextView tv_groupSize;
        Button btn_download;
    }
}

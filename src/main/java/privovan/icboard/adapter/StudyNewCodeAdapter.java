/*
 * Shows words grouped under string keys in an expandable list. Each group row shows a map key with
 * an arrow that reflects the expanded state. Each child row shows the Chinese text of one Word
 * under that key. Group positions index a list of keys copied from the map at construction, while
 * children are read from the map on every call.
 */
package privovan.icboard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import privovan.icboard.R;
import privovan.icboard.entity.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyNewCodeAdapter extends BaseExpandableListAdapter {
    private Map<String,List<Word>> wordMap;
    private Context mContext;
    private List<String> keys;
    public StudyNewCodeAdapter(Context mContext, Map<String,List<Word>> wordMap){
        this.wordMap = wordMap;
        this.mContext = mContext;
        keys = new ArrayList<>();
        // Keys added to the map later are not shown, and group order follows the map's iteration
        // order.
        keys.addAll(wordMap.keySet());
    }

    @Override
    public int getGroupCount() {
        return keys.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Each key must map to a non-null list, since its size is read directly.
        return wordMap.get(keys.get(i)).size();
    }

    @Override
    public String getGroup(int i) {
        return keys.get(i);
    }

    @Override
    public Word getChild(int i, int i1) {
        return wordMap.get(keys.get(i)).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // The id is simply the position, which matches hasStableIds returning false.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupHolder holder = null;
        // A new row is inflated only when there is no view to reuse. A reused view carries its
        // GroupHolder in its tag, so the lookups run once per view.
        if(view == null){
            view = View.inflate(mContext, R.layout.item_study_group,null);
            holder = new GroupHolder();
            holder.iv_show_detail = view.findViewById(R.id.iv_show_detail);
            holder.tv_group_name = view.findViewById(R.id.tv_group_name);
            view.setTag(holder);
        }else{
            holder = (GroupHolder)view.getTag();
        }
        holder.tv_group_name.setText(keys.get(i));
        // The expanded state of the group picks the arrow image.
        if(isExpanded)
            holder.iv_show_detail.setImageResource(R.drawable.arrow_expand);
        else
            holder.iv_show_detail.setImageResource(R.drawable.arrow_no_expand);
        notifyDataSetChanged();
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if(convertView == null){
            convertView = View.inflate(mContext,R.layout.item_study_child,null);
            holder = new ChildHolder();
            holder.tv_detail = convertView.findViewById(R.id.tv_study_child);
            convertView.setTag(holder);
        }else{
            holder = (ChildHolder) convertView.getTag();
        }
        // The child row shows only the word's Chinese text, which is fetched through getChild from
        // the group key's list.
        holder.tv_detail.setText(getChild(groupPosition,childPosition).getChinese());
        notifyDataSetChanged();
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }


    static class GroupHolder{
        TextView tv_group_name;
        ImageView iv_show_detail;
    }
    static class ChildHolder{
        TextView tv_detail;
    }
}

/*
 * A settings row that inflates a layout holding a description label and a checkbox. It sets the
 * label from the first attribute of the SettingItem styleable and lets callers read or set the
 * checked state.
 */
package privovan.icboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import privovan.icboard.R;

public class SettingItem extends RelativeLayout{
    private TextView tv_desc;
    private CheckBox cb_box;

    public SettingItem(Context context) {
        this(context,null) ;
    }

    public SettingItem(Context context,AttributeSet attrs) {
        this(context, attrs,-1) ;
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //加载布局文件
        initView(context);
        // This must come after initView, because initAttrs writes into tv_desc, which initView
        // looks up.
        initAttrs(context,attrs);
    }

    private void initAttrs(Context context,AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        String desc = attributes.getString(0);
        tv_desc.setText(desc);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout to this RelativeLayout and returns
        // this, so the lookups search its new children.
        View view = View.inflate(context,R.layout.view_setting_item,this);
        tv_desc = view.findViewById(R.id.tv_desc);
        cb_box = view.findViewById(R.id.cb_check);
    }

    public void setTv_desc(int desc){
        tv_desc.setText(desc);
    }

    public boolean isCheck(){
       return cb_box.isChecked();
    }

    public void setCheck(boolean isChecked){
         cb_box.setChecked(isChecked);
    }
}

/*
 * Loads emoji categories from a bundled JSON asset into a map from category name to code points.
 * It also reads category names and icon resource ids from resource arrays. The constructor parses
 * the asset once, so getResList only looks up the cached map, while the other getters read
 * resources on every call. Callers match getEmojiClassList with the two icon getters by index.
 */
package privovan.icboard.input.pager.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;

import privovan.icboard.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiHelp {
    /**
     * Category name to its list of code points; filled once from the constructor.
     */
    private Map<String,List<Integer>> emojiMap;
    private static final Spannable.Factory factory = Spannable.Factory.getInstance();
    private Context mContext;


    public EmojiHelp(Context context) {
        this.mContext=context;
        initEmojiMap(context);
    }

    /**
     * Expects an object with a "classical" array whose entries hold a "className" string and a
     * "classList" integer array. An IO or JSON error is printed and ends parsing, keeping only the
     * categories added before it. A missing asset leaves the map empty.
     */
    private void initEmojiMap(Context context) {
        emojiMap=new HashMap<>();
        InputStream is=null;
        try {
            is=context.getAssets().open("emoji.json");
            // Decoded as a whole stream, so no character is split between two reads.
            InputStreamReader reader=new InputStreamReader(is,"UTF-8");
            char[] buffer=new char[1024];
            int len;
            StringBuilder stringBuilder=new StringBuilder();
            while((len=reader.read(buffer))!=-1){
                stringBuilder.append(buffer,0,len);
            }

            JSONObject object=new JSONObject(stringBuilder.toString());
            JSONArray array=object.getJSONArray("classical");

            for(int i=0;i<array.length();++i){
                JSONObject classObject=array.getJSONObject(i);
                String className=classObject.getString("className");
                JSONArray emojiArray=classObject.getJSONArray("classList");

                List<Integer> resList=new ArrayList<>();
                for(int j=0;j<emojiArray.length();++j){
                    resList.add(emojiArray.getInt(j));
                }

                // A repeated className replaces the list stored for it earlier.
                emojiMap.put(className,resList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    public List<Integer> getResList(String key){
        // Returns null for a name the asset did not define or that failed to parse.
        return emojiMap.get(key);
    }
    public List<String> getEmojiClassList(){
        // Arrays.asList gives a fixed-size list, so add or remove on the result throws
        // UnsupportedOperationException.
        return Arrays.asList(mContext.getResources().getStringArray(R.array.emoji_class));
    }
    public List<Integer> getEmojiClassIconUnselec(){
        TypedArray typedArray=mContext.getResources().obtainTypedArray(R.array.icon_emoji_class_unselect);
        int len=typedArray.length();
        List<Integer> resList=new ArrayList<>();
        for(int i=0;i<len;i++){
            // An entry that is not a resource reference yields 0, the default passed here.
            resList.add(typedArray.getResourceId(i,0));
        }
        // recycle hands the TypedArray back to the system, so it must come after the last
        // getResourceId.
        typedArray.recycle();
        return resList;
    }
    public List<Integer> getEmojiClassIconSelect(){
        TypedArray typedArray=mContext.getResources().obtainTypedArray(R.array.icon_emoji_class_select);
        int len=typedArray.length();
        List<Integer> resList=new ArrayList<>();
        for(int i=0;i<len;i++){
            resList.add(typedArray.getResourceId(i,0));
        }
        typedArray.recycle();
        return resList;
    }
}

/*
 * Shows a bottom-anchored, full-width multi-select list built from a JSONArray of items keyed by
 * "name", and reports choices through MultipleSelectFinishListener. showDialog first sets each
 * item's "s" flag to 1 or 0, depending on whether a same-named entry is in the caller's
 * selectList. Each row tap toggles "s" and adds the item to, or removes it from, that same
 * selectList, so the caller's list changes while the dialog is open. Submit passes the list to the
 * listener and closes the dialog; the back key closes it without calling the listener.
 */
package com.garravio.brinotra.user.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleChoiceByDataDialog {

	private Context context;
	private Dialog dialog;	
	
    /**
     * Receives the caller's own selectList object, already updated by the taps.
     */
    public interface MultipleSelectFinishListener{
    	public void onSelectFinish(ArrayList<JSONObject> selectList);
    }
    
	public MultipleChoiceByDataDialog(Context context){
		this.context = context;
	}
	
	public void showDialog(final String type, final String title, final JSONArray jsonArray,final ArrayList<JSONObject> selectList, final MultipleSelectFinishListener listener){
	  // Null or empty data shows nothing and never calls the listener.
	  if(jsonArray ==null || jsonArray.length()==0){
		  return ;
	  }
	  // modifyJsonArray writes "s" into the objects of the passed array, so the caller's JSONArray
	  // is changed too.
	  final JSONArray array = modifyJsonArray(jsonArray,selectList);	
	  dialog = new Dialog(context,R.style.FullScreenDialog);
      final View viewDialog = LayoutInflater.from(context).inflate(R.layout.multiple_choice, null);
      ListView list = (ListView) viewDialog.findViewById(R.id.list);
      TextView titleText = (TextView) viewDialog.findViewById(R.id.title);
      TextView submitText = (TextView)viewDialog.findViewById(R.id.submit);
      titleText.setText(title+"(可多选)");
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
      dialog.getWindow().setGravity(Gravity.BOTTOM);
      dialog.addContentView(viewDialog,params);
      dialog.show();
      // After show(), the window is set to Common.getWidth's width and wrap-content height.
      dialog.getWindow().setLayout(Common.getWidth(context),LinearLayout.LayoutParams.WRAP_CONTENT);
      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
				}
				return false;
			}
		});
      initListView(type,list,array,selectList,listener);
      submitText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			listener.onSelectFinish(selectList);
			dialog.dismiss();
		}
	});
      Common.println("::"+Common.dip2px(context,44) * array.length() +":::"+ Common.getHeight(context)/2);
      // Each row is counted as Common.dip2px(context,44) pixels; if a row is 132px, 8 items make
      // 1056px, more than 960 on a 1920px-tall screen, so the window is capped at 960.
      if(Common.getHeight(context)/2 < (Common.dip2px(context,44) * array.length())){
    	  dialog.getWindow().setLayout(Common.getWidth(context),	 Common.getHeight(context)/2 );
    	  dialog.getWindow().getAttributes().height = Common.getHeight(context)/2;
      }      
	}	
	
	private void initListView(final String type,ListView listView, final JSONArray jsonArray, final ArrayList<JSONObject> selectList, final MultipleSelectFinishListener listener){
		 final MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(context,jsonArray);
	     listView.setAdapter(adapter);
	     listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	       @Override
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	       {	 
	    	 JSONObject jsonObject = jsonArray.optJSONObject(position);
	    	 try {
	    		 // Flips the flag on the array's own object, mirrors the change into selectList,
	    		 // then redraws the adapter from the flags.
	    		 if(jsonObject.optInt("s") ==1){
	    			 jsonObject.put("s", 0);	    				 
	    			 saveSelectArray(type,false,jsonObject,selectList);
	    		 }else{
	    			 jsonObject.put("s", 1);
	    			 saveSelectArray(type,true,jsonObject,selectList);
	    		 }	    		 
			    adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}	        
	       }
	     });
	}
	
	/** 保存选中的标签*/
    private void saveSelectArray(String type,boolean isAdd,JSONObject jsonObject,ArrayList<JSONObject> selectList){
    	Common.println("type:"+type+":isAdd:"+isAdd+":jsonObject:"+jsonObject+":selectList:"+selectList);
    	if(isAdd){
    		// Adds the same JSONObject instance held by the dialog array.
    		selectList.add(jsonObject);
    	}else{    		
			for(int i = 0 ; i< selectList.size() ;i++){
				JSONObject itemJsonObject = selectList.get(i);
				Common.println("type:"+type+":itemType:"+itemJsonObject.optString("type"));
				// Removal matches only entries whose "type" equals this dialog's type and whose
				// "name" equals the tapped item's name, so entries from other types in a shared
				// selectList are kept.
				if(type.equals(itemJsonObject.optString("type"))){
					Common.println("isAdd:"+isAdd+":selectName:"+itemJsonObject.optString("name")+":name:"+jsonObject.optString("name"));
					if(itemJsonObject.optString("name").equals(jsonObject.optString("name"))){
						selectList.remove(i);
					}
    		}
    	}
    }
  }
    
    /**
	 * 遍历原有数据,ArrayList<JSONObject>,若有相同的则将原有数据(jsonArray)相应的s字段赋值为1
	 * 
	 * */
	private JSONArray modifyJsonArray(JSONArray jsonArray,ArrayList<JSONObject> selectList){
		Common.println("modifyJsonArray:jsonArray:"+jsonArray+":selectList:"+selectList);
		try {
			
			// Every item is reset to s=0 first, so flags left from an earlier showing do not carry
			// over.
			for(int i= 0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				jsonObject.put("s", 0);
			}
			
			if(selectList==null || selectList.size()==0){
				return jsonArray;
			}
			
			for(int i = 0;i<selectList.size();i++){
				JSONObject selectJsonObject = selectList.get(i);
				for(int j = 0;j<jsonArray.length();j++){
					Common.println("selectName:"+selectJsonObject.optString("name")+":name:"+jsonArray.optJSONObject(j).opt("name"));
					// Matching is by name only, whatever the type; opt returns the raw value, so a
					// non-string name never equals the selected string.
					if(selectJsonObject.optString("name").equals(jsonArray.optJSONObject(j).opt("name"))){
						jsonArray.optJSONObject(j).put("s", 1);
					}
				}
			}
		} catch (JSONException e) {
		    e.printStackTrace();
		}	
		return jsonArray;
		
	}
}

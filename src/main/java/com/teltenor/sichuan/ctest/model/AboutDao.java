/*
 * Builds the about entry without touching the database: the id is fixed at 1, and the text is
 * InitDataInfoDao.ABOUT_DATA decoded by DesUtil.Descode with a fixed key.
 */
package com.teltenor.sichuan.ctest.model;

import android.content.Context;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.common.Helper;

public class AboutDao extends Helper{

	private Context context;
	
	public AboutDao(Context context){
		this.context = context;
		Constant.init(context);
	}
	
	public About getAbout(){
		About info = new About();
		info.id = 1;
		info.info = DesUtil.Descode(InitDataInfoDao.ABOUT_DATA, "w+7v_i4s");
		return info;
	}
}

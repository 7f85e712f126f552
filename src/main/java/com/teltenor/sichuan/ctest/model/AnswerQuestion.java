package com.teltenor.sichuan.ctest.model;

/**
 * One answer. AnswerQuestionDao fills each field from the JSON key of the same name, except
 * isSave, which comes from "save".
 */
public class AnswerQuestion {

	public int id;
	public String uid;
	public int aid;
	public int isen;//0 system，1 people，2 system save to self
	public String title;//title
	public String info;//content
	public int agree;//appreciate
	public String stime;//if isen=1, this is public date，if isen=2, this is save date
	public int isSave;//if uid equal cuid, save=1 and base on stime to order
	
}

/*
 * Holds one question category label, tvType, with an int ivType beside it.
 */
package com.teltenor.sichuan.ctest.model;

public class QuestionType {

   public int ivType;
   public String tvType;
}

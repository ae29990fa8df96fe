/*
 * Serializable holder of ten public Dictionary fields, each a selection that stays null until
 * assigned. The explicit serialVersionUID pins the serialized version, so it is not computed from
 * the class shape.
 */
package com.minobex.jiazhanghui.event;

import com.minobex.jiazhanghui.mode.Dictionary;

import java.io.Serializable;

public class QueryEvent implements Serializable{
    
        private static final long serialVersionUID = 1L;

        public Dictionary mSelectBatch;//本科批次
        public Dictionary mSelectSchoolType;//院校选择类型本科专科
        public Dictionary mSelectMajorType;//选择专业类型
        public Dictionary mSelectProvince;//选择省份
        public Dictionary mSelectStudentType;//学生类型
        public Dictionary mSelectYear; //选择年份
        public Dictionary mSelectProperty;//公私立
        public Dictionary mSelectSpecials;//特色专业
        public Dictionary mSelectExam;  //最新考试 
        public Dictionary mAllexzam;
		
}

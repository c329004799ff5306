/*
 * Holds mutable static settings shared across the package: server and document parameters, save
 * locations, and fixed labels and defaults. iAppRevision writes serverUrl, docId and userName into
 * it right before sending each MessageServer command, so those values always reflect the latest
 * call.
 */
package com.almetix.iapprevision_iwebrevision;

/**
 * 系统全局信息
 *  
 */
final class RevisionConfig {
	/*  服务器访问参数 */
	protected static String serverUrl  = "";
	/**
	 * createDoc sets this to the current time in milliseconds as a string; updateDoc sets it to
	 * the given record id.
	 */
	protected static String docId  =  "";
	protected static String docTitle  =  "";	//新标题
	protected static String docDesc  =  "";		//描述
	protected static String docRemark  =  "";	//备注
	protected static String userName = "";	//当前签章（修订）用户
	protected static String docGroup = "";		//文档所属区域
	protected static String docOwner = "";		//文档所属部门/项目组
	protected static String docNumber = "";		//当前文档编号
	
	/*  云端函数调用 */
	//保存修订信息
	protected static String saveDir;
	protected static String saveName;
	
	/*  辅助配置 */
	protected static String imageSuffix = ".jpg";			//后缀名
	protected static String versionNumber = "1";			//当前版本号
	protected static String pendingValue = null;
	protected static String extraValue;   					//补充数据
	protected static String copyrightCode = "ACME-NC-2011-XX";
	
	
	protected static String defaultDialogTitle = "关于XXX的决定";
	protected static String decisionLabel = "决定";
	protected static String generalStatus = "一般";
	protected static String finishedStatus = "已起草完成";
	protected static String processingStatus = "处理中...";
	protected static String departmentName = "市场部"; 	//文档所属部门
	protected static String copyLimitText = "10份";
	
}

package com.garvotro.lib.httpBase;

/**
 * Http请求的Response处理解析模块基类
 */
public interface HttpTaskResponse
{
    /* 
    1）该接口下仅有解析数据 
    2）数据解析的结果，在外部统一调用isSucceed()获取
    */
}

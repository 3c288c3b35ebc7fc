/*
 * Logs an HTTP failure to standard output and shows a short toast chosen by the string error code:
 * "500" is an internal server error, "0" a timeout, and anything else a generic failure.
 */
package com.alvenix.utils;

import android.content.Context;
import android.widget.Toast;

import org.xutils.ex.HttpException;

public class ToastErrorUtils {


    public static void Show(Context context, HttpException error, String result){
        try {
            System.out.println(result);
            System.out.println("error.getExceptionCode() = " + error.getErrorCode());
            if(error.getErrorCode().equals("500")){
                Toast.makeText(context, "连接服务器失败,内部服务器错误。错误码：" + error.getErrorCode(), Toast.LENGTH_SHORT).show();
            }else if(error.getErrorCode().equals("0")){
                Toast.makeText(context, "连接服务器失败,连接超时。错误码：" + error.getErrorCode(), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "连接服务器失败。错误码：" + error.getErrorCode(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

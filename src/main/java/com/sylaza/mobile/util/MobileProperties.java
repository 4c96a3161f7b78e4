/*
 * A Properties list that can be filled from a file path or from an input stream. Both paths print
 * read errors instead of throwing them, so a missing or unreadable source leaves the list empty or
 * only partly filled.
 */
package com.sylaza.mobile.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 属性配置文件读取工具
 */
public class MobileProperties extends Properties {

    private static final long serialVersionUID = 5250040804288728227L;

    /**
     * 创建一个无默认值的属性列表
     */
    public MobileProperties() {
    }
    
    public MobileProperties(String file) throws IOException {
    	
    	load(file);
    }
    
    /**
     * 构造函数，读取后关闭输入流
     * 
     * @param in 属性数据输入流
     */
    public MobileProperties(InputStream in) {

        try {
            super.load(in);
        }
        catch (IOException e) {
        	e.printStackTrace();
        }
        finally {
            if (null != in) {
                try {
                    // The stream is closed here whatever the outcome, so the caller hands over
                    // ownership and must not read from it afterwards.
                    in.close();
                }
                catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 读取属性数据
     * 
     * @param file 文件路径
     * @throws IOException
     */
    public void load(String file) throws IOException {
    	
    	InputStream in = null;
    	// If the file cannot be opened, the error is thrown inside this try, then printed and
    	// swallowed; only the close below can still raise IOException.
    	try {
    		in = new FileInputStream(file);
    		super.load(in);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
            if (null != in) {
            	in.close();
            }
		}
    }
}

package com.unicom.zing.qrgo.util;

/**
 * 线性图表工具类
 *
 */
public class ChartUtil {
	
	/**
	 * 取传入的原始最大值的刻度，即图表的线性轴最大刻度值
	 * @param max 传入最大值
	 * @return 取得的最大刻度
	 */
	public static double getOrdinateLimit(int max){
		
		// With the base of 5, inputs up to 5 get 5 and inputs 6 to 8 get 10, both without scaling.
		int initVal = 5;			//最大刻度基础值
		
		int secondDig = 9;			//小于该值时直接取10作为最大刻度
		
		if (max <= initVal) {				//若待处理数据比较小，直接取基础最大刻度
			return initVal;
		}else if(max < secondDig){			//若待处理数据小于9，返回10
			return 10;
		}else{
			int indPower = 1;			//数据位指数单位，比如目标数为123,迭代除以10一次后变为12.3，indPower值为10
			double indNum = max;		//目标数
			// Scales max into (7.5, 75]. For max = 123: one division gives 12.3 and indPower 10.
			// For max = 9 the loop never runs and indPower stays 1.
			while (indNum <= 7.5 || indNum > 75) {	//目标数缩放至(7.5, 75]区间后停止
				indNum = indNum / 10;				//目标数迭代数量级
				indPower = indPower * 10;			//指数单位同比放大，最终达到对原始数逆向操作，值回退
			}
			
			double indRange = 1;		//目标数所在范围
			
			//根据当前待处理数所在范围，返回最终取得的最大刻度值
			if (indNum > 7.5 && indNum <= 12.5) {	//若数迭代后在10为底的数量级上取值在7.5-12.5之间，则可确定indRange为12.5
				indRange = 12.5;
			}else if (indNum > 12.5 && indNum <= 22.5) {	//范围12.5-22.5
				indRange = 25;
			}else if (indNum > 22.5 && indNum <= 30) {		//范围22.5-30
				indRange = 37.5;
			}else if (indNum > 30 && indNum <= 45) {		//范围30-45
				indRange = 50;
			}else if (indNum > 45 && indNum <= 60) {		//范围45-60
				indRange = 75;
			}else if (indNum > 60 && indNum <= 75) {		//范围60-75
				indRange = 100;
			}
			
			// For max = 123: 12.5 * 10 = 125. For max = 9: 12.5 * 1 = 12.5, so the result can be
			// fractional.
			return indRange * indPower;					//目标数最大刻度取范围值与指数单位乘积，即刻度与目标数同数量级
		}
	}
}

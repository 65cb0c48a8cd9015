/*
 * Holds the Spring ApplicationContext handed to this bean in a static field, so code outside
 * Spring can look beans up by id.
 */
package com.rallario.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * <p>
 * ApplicationContext直接取得 <br>
 * Pojo中通过实现ApplicationContextAware 获得ApplicationContext,于客户端直接使用
 * </p>
 */
public class ApplicationCtxAware implements ApplicationContextAware {
	
	/**
	 * Shared by all instances; it is null until Spring calls setApplicationContext.
	 */
	private static ApplicationContext applicationCtx;
	 
	public static Object getBean(String beanName) { // 通过bean的id获取对象 
		return applicationCtx.getBean(beanName); 
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		applicationCtx = applicationContext;
	}
	
}

package com.rallario.um.udq.iif;

import javax.xml.ws.Endpoint;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The service start: loads conf/applicationContext.xml and publishes its DataService at the
 * service.address setting. It stays up until stopped.
 */
public class DataServiceStart {

	public static void main(String[] args) {
		FileSystemXmlApplicationContext ctx = new FileSystemXmlApplicationContext("conf/applicationContext.xml");
		String address = (String) ctx.getBean("serviceAddress");
		Endpoint.publish(address, ctx.getBean("dataService"));
		System.out.println("DataService published at " + address + "?wsdl");
	}
}

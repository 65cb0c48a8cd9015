/*
 * Turns an object graph into an XML string with dom4j by reflection. buildXmlMsg creates the
 * document, names the root as given or after the object's class, and hands off to createXML.
 * createXML walks the object's declared fields, reads each through its public getter and writes
 * simple values as element text. A field declared as java.util.List gets one child per item, named
 * after the item's class, and any other object recurses into a nested element named after the
 * field. The finished XML is logged at info level before it is returned.
 */
package com.rallario.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XMLReturnHelper {
	private static Log logger = LogFactory.getLog(XMLReturnHelper.class);
	
	/**
	 * Only these types, and the primitives, are written as element text. Any other field type is
	 * expanded as a nested object.
	 */
	private static final Map<String, String> typeNames = new HashMap<String, String>();
	
	static {
		typeNames.put("java.lang.String", "java.lang.String");
		typeNames.put("java.lang.Integer", "java.lang.Integer");
		typeNames.put("java.lang.Character", "java.lang.Character");
		typeNames.put("java.lang.Long", "java.lang.Long");
		typeNames.put("java.lang.Double", "java.lang.Double");
		typeNames.put("java.lang.Float", "java.lang.Float");
		typeNames.put("java.lang.Byte", "java.lang.Byte");
		typeNames.put("java.lang.Boolean", "java.lang.Boolean");
		for (Class primitive : new Class[] { int.class, char.class, long.class, double.class, float.class, byte.class, short.class, boolean.class }) {
			typeNames.put(primitive.getName(), primitive.getName());
		}
	}
	
	private static final String LIST_NAME = "java.util.List";
	
	public static String buildXmlMsg(String rootName, Object result) {
		Document document = DocumentHelper.createDocument();
		
        // A null result yields a document with only an empty root element, and this path skips the
        // log.
        if (result==null) {
        	document.addElement(rootName);
        	
            return document.asXML();
        }
        
        document.add(createXML(rootName, result));
        
        logger.info(document.asXML());
        
        return document.asXML();
	}
	
	public static String buildXmlMsg(Object result) {
		Document document = DocumentHelper.createDocument();
		
        // A null result gives the root name "object"; otherwise the simple class name with a
        // lowercase first letter is used, so a.b.UserInfo gives "userInfo".
        String rootName = (result == null ? Object.class : result.getClass()).getName();
        
        rootName = rootName.substring(rootName.lastIndexOf(".")+1);
        
        rootName = rootName.substring(0, 1).toLowerCase() + rootName.substring(1, rootName.length());
        
        if (result==null) {
        	document.addElement(rootName);
            return document.asXML();
        }
        
        document.add(createXML(rootName, result));
        
        logger.info(document.asXML());
        
        return document.asXML();
	}
	
	/**
	 * Inherited fields are skipped because getDeclaredFields covers only this class. A boolean
	 * field may have its getter named "isX"; a field with no getter is left out.
	 */
	@SuppressWarnings("unchecked")
	public static Element createXML(String rootName, Object result) {
        Element subElement = DocumentHelper.createElement(rootName);
        if (result==null) {
            return subElement;
        }
        
        try {
            Class clazz = result.getClass();
            Field[] fields = clazz.getDeclaredFields();
            String fieldName = "";
            Method method = null;
            Object value = null;
            Element element = null;
            for(Field field : fields) {
                fieldName = field.getName();
                element = DocumentHelper.createElement(fieldName);
                // The declared type picks the branch, not the value's runtime class. A field
                // declared Object that holds a String is expanded as a nested object, and only a
                // field declared exactly java.util.List, not ArrayList, takes the list branch.
                String fieldTypeName = field.getType().getName();
                
                try {
                    // getMethod finds only public methods, inherited ones included, so a field
                    // with a non-public getter is skipped like one with no getter.
                    method = clazz.getMethod("get" + fieldName.substring(0,1).toUpperCase() + 
                    						 fieldName.substring(1, fieldName.length()));
                } catch (NoSuchMethodException e) {
                    try {
                        method = clazz.getMethod("is" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1));
                    } catch (NoSuchMethodException noGetter) {
                        continue;
                    }
                }
                
                value = null;
                
                if(method != null) {
                    value = method.invoke(result);
                }
                
                // A null value still adds an empty element named after the field.
                if(value != null) {
                	if(typeNames.containsKey(fieldTypeName)) {
                		element.setText(value.toString());
                	} else {
                		if(fieldTypeName.equalsIgnoreCase(LIST_NAME)) {
                			for(Object childObj : (List) value) {
                				String objName = childObj.getClass().getName();
                				
                				objName = objName.substring(objName.lastIndexOf(".")+1);
                				
                				element.add(createXML(objName.substring(0, 1).toLowerCase() + 
                						              objName.substring(1, objName.length()), childObj));
                			}
                			
                		} else {
                			// The nested element replaces the one made above and carries the same
                			// field name.
                			element = createXML(fieldName, value);
                		}
                	}
                }
                
                subElement.add(element);
            }
            
        } catch (Exception e) {
            // The catch sits outside the loop, so a failure on one field drops that field and
            // every later one, but the fields already added are still returned.
            e.printStackTrace();
        }
		return subElement;
	}
}

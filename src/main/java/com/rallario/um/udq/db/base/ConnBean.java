/*
 * Holds a numeric id together with a JDBC connection, and toString prints both.
 */
package com.rallario.um.udq.db.base;

import java.sql.Connection;

/**
 * 内连接类。
 *
 */
class ConnBean { 
	
    public int id = 0; 
    public Connection conn = null; 
    
    @Override
    public String toString(){
    	return "[ id: " + id + ", conn: " + conn + " ]";
    }
}

package com.rallario.um.udq.db;

/**
 *
 * The Exception for dbProcessor
 *	 
 */
public class DbProcException extends Exception {

	private static final long serialVersionUID = -4021475186319606077L;

	/**
	 * Checked exception; processors here pass a message from the udq resources.
	 */
	public DbProcException() {
        super();
    }

    /**
     * Constructor
     * @param msg the message of exception
     */
    public DbProcException(String msg) {
        super(msg);
    }
}

/*
 * Checks how XMLReturnHelper turns a bean into an XML string: getter values become child elements
 * in the order the fields are declared, a list becomes an element holding one element per item
 * named after the item's class, and the static constant does not appear. A null object gives an
 * empty element, named object by default or by the name passed in.
 */
package com.rallario.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class XMLReturnHelperTest {

	@Test
	public void aBeanWithAListBecomesNestedElements() {
		Order order = new Order();
		order.getLines().add(new OrderLine("bolt", 2));
		order.getLines().add(new OrderLine("nut", 5));
		String xml = XMLReturnHelper.buildXmlMsg(order);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<order><id>o1</id><lines>"
				+ "<orderLine><item>bolt</item><qty>2</qty></orderLine><orderLine><item>nut</item><qty>5</qty></orderLine>"
				+ "</lines><count>2</count><paid>true</paid></order>", xml);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result/>", XMLReturnHelper.buildXmlMsg("result", null));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<object/>", XMLReturnHelper.buildXmlMsg(null));
	}
}

/**
 * List item written as an orderLine element; it has getters only and no default constructor.
 */
class OrderLine {
	private String item;
	private Integer qty;

	public OrderLine(String item, Integer qty) {
		this.item = item;
		this.qty = qty;
	}

	public String getItem() {
		return item;
	}

	public Integer getQty() {
		return qty;
	}
}

/**
 * Fields are declared id, lines, count, paid, the element order the test expects, while the
 * getters come in another order.
 */
class Order {
	/**
	 * Static constant, absent from the expected XML.
	 */
	static final String KIND = "order";
	private String id = "o1";
	private List<OrderLine> lines = new ArrayList<OrderLine>();
	private int count = 2;
	private boolean paid = true;

	public int getCount() {
		return count;
	}

	public boolean isPaid() {
		return paid;
	}

	public String getId() {
		return id;
	}

	public List<OrderLine> getLines() {
		return lines;
	}
}

/*
 * Holds the paging state for one query and works out, from a total record count, the page count, a
 * clamped current page, the 1-based inclusive row window and the previous/next flags. Callers set
 * pageSize and currentPage, call processDividePage with the row total, then read the results
 * through the getters. The flag constants use 0 for "exists" or "success" and 1 for their
 * opposites.
 */
package com.rallario.um.udq.db.base;

import java.io.Serializable;

public class DividePageInfo
		implements Serializable{
	private static final long serialVersionUID = -8391689537170794774L;
	/**
	 * The exist and not-exist values are 0 and 1, so a flag can't be read as a boolean where
	 * nonzero means true.
	 */
	public static final int PREVIOUS_PAGE_EXIST = 0;
	public static final int PREVIOUS_PAGE_NOT_EXIST = 1;
	public static final int NEXT_PAGE_EXIST = 0;
	public static final int NEXT_PAGE_NOT_EXIST = 1;
	public static final int DIVIDE_SUCCESS = 0;
	public static final int DIVIDE_FAIL = 1;
	public static final int NOT_DIVIDE = 2;
	/**
	 * This is not final, and only the constructor reads it, so changing it affects only instances
	 * created afterward.
	 */
	public static int DEFAULT_PAGE_SIZE = 40;
	private int pageSize = 0;
	private int currentPage = 0;
	private int allPage = 0;
	private int previousPage = 0;
	private int nextPage = 0;
	private int recordNumber = 0;
	private int previousPageExist = 0;
	private int nextPageExist = 0;
	private int startRow = 0;
	private int endRow = 0;
	private int divideSuccess = 0;

	/**
	 * Until processDividePage runs, divideSuccess stays NOT_DIVIDE and endRow 0 sits below
	 * startRow 1.
	 */
	public DividePageInfo() {
		// set Default parameters
		this.pageSize = DEFAULT_PAGE_SIZE;
		this.currentPage = 1;
		this.allPage = 1;
		this.previousPage = 0;
		this.nextPage = 2;
		this.recordNumber = 0;
		this.previousPageExist = PREVIOUS_PAGE_NOT_EXIST;
		this.nextPageExist = NEXT_PAGE_NOT_EXIST;
		this.startRow = 1;
		this.endRow = 0;
		this.divideSuccess = NOT_DIVIDE;
	}

	public int getAllPage() {
		return this.allPage;
	}

	public int getCurrentPage() {
		return this.currentPage;
	}

	public int getDivideSuccess() {
		return this.divideSuccess;
	}

	public int getEndRow() {
		return this.endRow;
	}

	public int getNextPage() {
		return this.nextPage;
	}

	public int getNextPageExist() {
		return this.nextPageExist;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public int getPreviousPage() {
		return this.previousPage;
	}

	public int getPreviousPageExist() {
		return this.previousPageExist;
	}

	public int getRecordNumber() {
		return this.recordNumber;
	}

	public int getStartRow() {
		return this.startRow;
	}

	/**
	 * This overwrites every derived field. Only pageSize and the requested currentPage carry over
	 * from earlier calls.
	 */
	public void processDividePage(int allRecordNumber) {
		this.recordNumber = allRecordNumber;
		// A page size of zero or less turns paging off: there is one page covering rows 1 through
		// recordNumber.
		if (this.pageSize <= 0) {
			this.allPage = 1;
			this.currentPage = 1;
			this.startRow = 1;
			this.endRow = this.recordNumber;
		} else {
			// This is ceiling division. With 95 records and size 40, (95+39)/40 = 3 pages. With 0
			// records the result is 0, and the next line raises it to 1.
			this.allPage = (this.recordNumber+this.pageSize - 1)
					/ this.pageSize;
			//allPage is less than 1 set allPage is 1
			this.allPage = this.allPage < 1 ? 1 : this.allPage;

			//currentPage is less than 1 set currentPage is 1
			this.currentPage = this.currentPage < 1 ? 1 : this.currentPage;
			//currentPage is greater than allPage
			this.currentPage = this.currentPage > this.allPage ? this.allPage
					: this.currentPage;

			// With page 3 and size 40, startRow is 81 and endRow is 120, which is then cut down to
			// 95. With 0 records on page 1, the window is 1 to 0.
			this.startRow = (this.currentPage - 1) * this.pageSize + 1;
			this.endRow = this.currentPage * this.pageSize;
			this.endRow = this.endRow > this.recordNumber ? this.recordNumber
					: this.endRow;
		}
		this.previousPage = this.currentPage - 1;
		this.previousPageExist = this.previousPage < 1 ? PREVIOUS_PAGE_NOT_EXIST
				: PREVIOUS_PAGE_EXIST;
		this.nextPage = this.currentPage + 1;
		this.nextPageExist = this.nextPage > this.allPage ? NEXT_PAGE_NOT_EXIST
				: NEXT_PAGE_EXIST;
		// The result fails only when the window is empty, as with zero records, so callers should
		// check this before reading rows.
		this.divideSuccess = this.startRow <= this.endRow ? DIVIDE_SUCCESS
				: DIVIDE_FAIL;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DividePageInfo: [ ").append("pageSize: ").append(
				this.pageSize).append(", currentPage: ").append(
				this.currentPage).append(", allPage: ").append(this.allPage)
				.append(", previousPage: ").append(this.previousPage).append(
						", nextPage: ").append(this.nextPage).append(
						", recordNumber: ").append(this.recordNumber).append(
						", previousPageExist: ").append(
						this.previousPageExist).append(", nextPageExist: ")
				.append(this.nextPageExist).append(", startRow: ").append(
						this.startRow).append(", endRow: ").append(this.endRow)
				.append(", divideSuccess: ").append(this.divideSuccess).append(
						" ]");
		return sb.toString();
	}

	/**
	 * None of the setters validate their input. processDividePage recomputes every field except
	 * pageSize and currentPage.
	 */
	public void setAllPage(int allPage) {
		this.allPage = allPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setDivideSuccess(int divideSuccess) {
		this.divideSuccess = divideSuccess;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public void setNextPageExist(int nextPageExist) {
		this.nextPageExist = nextPageExist;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPreviousPage(int previousPage) {
		this.previousPage = previousPage;
	}

	public void setPreviousPageExist(int previousPageExist) {
		this.previousPageExist = previousPageExist;
	}

	public void setRecordNumber(int recordNumber) {
		this.recordNumber = recordNumber;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
}

/*
 * Shared constants: database file names and the SQL text MySql runs, plus helpers that derive
 * per-book database and archive names and strip HTML-like markup from chapter text.
 */
package com.mirevo.cc;

public class FinalString {
	
	public static String mainDB = "book.db";
	public static String configDB = "config.db";
	public static String bookListSql = "select * from bookList order by createtime desc";
	public static String bookEntity = "select * from bookList where id = ?";
	public static String chapter = "select * from chapter where id = ?";
	public static String chapterList = "select id,title from chapter";
	public static String chapterSize = "select count(id) from chapter";
	public static String createMarkSql = "create table if not exists mark(book_id,chapter_id,char_at,percent)";
	public static String insertMarkSql = "insert into mark values(?,?,?,?)";
	public static String updateMarkSql = "update mark set book_id = ? ,chapter_id =? ,char_at=?,percent=? where book_id=?";
	/**
	 * Ends without a placeholder because the caller appends the book id to this SQL text.
	 */
	public static String getMarkSql = "select * from mark where book_id = ";
	public static String getConfigSql = "select * from config";
	public static String updateConfigSql = "update config set font_size = ? ,light =? ,content_bg=?,font_color=?,is_traditional=?";
	public static String updateTimeSql = "update bookList set createtime = ? where id = ?";

	public static String toDBName(int id) {
		// Book 12 maps to "12.db", which toZipName turns into "12.zip"; replace changes every
		// ".db" in the string, not only a suffix.
		return id + ".db";
	}

	public static String toZipName(String DBName) {
		return DBName.replace(".db", ".zip");
	}
	
	public static String reSet(String str){
		// Order matters: whitespace other than newlines is deleted, not collapsed, before <br>
		// tags become newlines; script blocks go before generic tags are stripped; and runs of
		// newlines are collapsed again after tag removal, since that removal can leave newlines
		// next to each other.
		return str.replaceAll("\\[br\\]", "")
			.replaceAll("&quot;", "\"")
			.replaceAll("[\\s&&[^\n]]+", "")
			.replaceAll("<br/?>", "\n")
			.replaceAll("<script[\\s\\S]+?</script>", "")
			.replaceAll("\n{2,}", "\n")
			.replaceAll("<[^>]+?>", "")
			.replaceAll("&amp;", "&")
			.replaceAll("\n{2,}", "\n")
			.replaceAll("<[^>]+?>", "")
			.replaceAll("&nbsp;", "");
	}
	
	private static String doSet(String str){
		return new StringBuffer(str).reverse().toString();
	}

}

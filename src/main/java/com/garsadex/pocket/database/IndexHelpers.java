package com.garsadex.pocket.database;

public class IndexHelpers {

	/**
	 * 构造唯一索引的建表SQL .
	 * */
	public static class UniqueIndexBuilder {
		/**
		 * create 'create index' SQL.
		 * @param tableName the name of table
		 * @return 'create index' SQL
		 * */
		public static String createDefaultIndex(String tableName) {
			// The default index enforces one row per server_id within each own_id.
			return createUniqueIndex(tableName, "server_id", "own_id");
		}

		/**
		 * create 'create index' SQL.
		 * @param tableName the name of table
		 * @param columNames the columns of table which need to be create index
		 * @return 'create index' SQL
		 * */
		public static String createUniqueIndex(String tableName,
				String... columNames) {
			// For example, ("t", "a", "b") gives CREATE UNIQUE INDEX t_a_b_index ON `t`(`a`,`b`);
			StringBuilder sb = new StringBuilder("CREATE UNIQUE INDEX ");
			sb.append(buildIndexName(tableName, columNames)).append(" ON `")
					.append(tableName).append("`(");
			for (int i = 0; i < columNames.length; i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append("`").append(columNames[i]).append("`");
			}
			sb.append(");");
			return sb.toString();
		}

		/**
		 * build name of index 
		 * @param tableName the name of table
		 * @param columNames the columns of table which need to be create index
		 * @return the name of index
		 * */
		private static String buildIndexName(String tableName,
				String... columNames) {
			// The index name is not quoted, so names containing spaces or reserved words produce
			// invalid SQL.
			StringBuilder sb = new StringBuilder(tableName);
			for (String s : columNames) {
				sb.append("_").append(s);
			}
			sb.append("_index");
			return sb.toString();

		}
	}
}

/*
 * Stand-in for the Oracle driver's BLOB, for machines without an Oracle server (see OracleStandInDriver).
 * It holds the bytes that H2 returned; its output stream writes its bytes, at flush, into the
 * row that the "select ... for update" it came from chose, on the same connection.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.BLOB;

public class StandInBLOB extends BLOB {

	private static final Pattern FOR_UPDATE = Pattern.compile("(?is)\\bwhere\\b(.*)\\bfor\\s+update\\s*$");

	private final byte[] content;
	private final Connection h2;
	private final String table;
	private final String column;
	private final String sql;

	StandInBLOB(byte[] content, Connection h2, String table, String column, String sql) throws SQLException {
		super();
		this.content = content;
		this.h2 = h2;
		this.table = table;
		this.column = column;
		this.sql = sql;
	}

	@Override
	public long length() {
		return content.length;
	}

	@Override
	public byte[] getBytes(long pos, int length) {
		return Arrays.copyOfRange(content, (int) pos - 1, (int) pos - 1 + length);
	}

	@Override
	public InputStream getBinaryStream() {
		return new ByteArrayInputStream(content);
	}

	@Override
	public OutputStream getBinaryOutputStream() throws SQLException {
		Matcher m = FOR_UPDATE.matcher(sql == null ? "" : sql);
		if (!m.find())
			throw new SQLException("a BLOB is written only through select ... for update");
		String update = "UPDATE " + table + " SET " + column + " = ? WHERE " + m.group(1);
		return new ByteArrayOutputStream() {
			@Override
			public void flush() throws IOException {
				try (PreparedStatement ps = h2.prepareStatement(update)) {
					ps.setBytes(1, toByteArray());
					ps.executeUpdate();
				} catch (SQLException e) {
					throw new IOException(e);
				}
			}
		};
	}
}

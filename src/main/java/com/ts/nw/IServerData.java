package com.ts.nw;

/**
 * The caller's side of the socket client and the bingo caller.
 */
public interface IServerData {
	void status(boolean bConnected);

	void dataRecieved(String data);

	/**
	 * The bingo caller uses this form, with a command code before the data.
	 */
	void dataRecieved(int nCmd, String data);
}

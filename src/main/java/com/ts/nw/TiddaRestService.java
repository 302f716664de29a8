/*
 * Connects to a TCP server and reads incoming text on a background thread, handing each chunk to
 * the IServerData listener, and also runs a local bingo caller that draws shuffled numbers 1 to 75
 * on a timer. The connect thread, disconnect, writeData and readData share sock, bConnected and
 * cbuf, and bConnectionShutDown tells the reader that disconnect is closing the socket. writeData
 * and readData do nothing until connectServer has connected. Game events reach the same listener
 * as integer tokens with JSON text.
 */
package com.ts.nw;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TiddaRestService {
    public String status = "error";
    public String error = "";
    public String username = "User1";
    public String password = "test";
    protected String hostname = "";
    public int port = 9002;
    public String jsonData = "";
    public String outJson = "";

    /**
     * Shared by the reader thread, the disconnect thread and callers of writeData and readData;
     * disconnect sets it to null.
     */
    Socket sock = null;
    public IServerData listner = null;
    boolean bConnected = true;
    /**
     * Set only by disconnect and reset by connectServer; when it is true, the reader stops at its
     * next check and leaves closing the socket to disconnect.
     */
    boolean bConnectionShutDown = false;

    public TiddaRestService(String hn) {
        hostname = hn;
    }

    /**
     * The connection and read loop run on a new thread; the listener gets status after the connect
     * attempt and again when the loop ends.
     */
    public void connectServer() {
        bConnectionShutDown = false;
        try {
            Thread interThread = new Thread() {
                public void run() {
                    bConnected = false;
                    try {
                        InetAddress addr = InetAddress.getByName(hostname);
                        sock = new Socket(addr, port);
                        sock.setTcpNoDelay(true);
                        // A 2000 ms timeout makes a silent read throw every two seconds, so the
                        // loop rechecks bConnectionShutDown instead of blocking.
                        sock.setSoTimeout(2000);
                        bConnected = true;
                    } catch (Exception e) {
                    }

                    if (listner != null)
                        listner.status(bConnected);
                    try {
                        // If connecting failed, sock is null and the exception lands in the outer
                        // catch, which reports status false again.
                        BufferedReader iBuff = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));

                        while (bConnected) {
                            // A timeout is ignored and the loop reads again; any other exception
                            // records its message and ends the loop.
                            try {
                                if (bConnectionShutDown)
                                    break;

                                StringBuilder s = new StringBuilder();
                                int nLen = 0;
                                // A chunk ends at the first read shorter than BUFFER_SIZE: with
                                // 2500 characters waiting, reads of 1024, 1024 and 452 are joined
                                // into one string.
                                do {
                                    nLen = iBuff.read(cbuf, 0, BUFFER_SIZE);
                                    if (nLen < 0)
                                        break;
                                    s.append(new String(cbuf, 0, nLen));
                                }
                                while (nLen >= BUFFER_SIZE);

                                if (bConnectionShutDown)
                                    break;

                                String strLine = s.toString();
                                // End of stream yields an empty string and ends the loop; with no
                                // listener, any read ends it.
                                if (listner != null && strLine.compareTo("") != 0) {

                                    listner.dataRecieved(strLine);
                                }
                                else {
                                    bConnected = false;
                                    break;
                                }
                            } catch (SocketTimeoutException ex) {
                            } catch (Exception ex_recv) {
                                error = ex_recv.getMessage();
                                bConnected = false;
                                break;
                            }
                        }
                    } catch (Exception ex_recv) {
                        bConnected = false;
                    }

                    if (listner != null)
                        listner.status(bConnected);

                    // After disconnect, disconnect's own thread closes the socket, so it is closed
                    // here only when the connection ended by itself.
                    if (!bConnectionShutDown) {
                        try {
                            if (sock != null && sock.isConnected()) {
                                sock.shutdownInput();
                                sock.shutdownOutput();
                                sock.close();
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            };
            interThread.start();

        } catch (Exception ex) {
            sock = null;
            bConnected = false;
            if (listner != null)
                listner.status(bConnected);
        }
    }

    /**
     * Closing runs on a new thread; the flag is set first so that the reader, once its read fails,
     * exits without closing the socket again.
     */
    public void disconnect() {
        Thread interThread = new Thread() {
            public void run() {
                bConnectionShutDown = true;
                if (sock != null) {
                    try {
                        if (sock.isConnected()) {
                            sock.shutdownInput();
                            sock.shutdownOutput();
                            sock.close();
                        }
                    } catch (Exception ex) {
                    }
                    sock = null;
                    bConnected = false;
                }
            }
        };
        interThread.start();
    }

    /**
     * Sends UTF-8 text with no delimiter added; a failure clears bConnected, which also ends the
     * reader loop at its next check.
     */
    public void writeData(String str_data)
    {
        if (sock == null || bConnected == false)
            return;

        try {
            BufferedWriter oBuff = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(), "UTF-8"));
            oBuff.write(str_data);
            oBuff.flush();

        } catch (Exception ex_send) {
            error = ex_send.getMessage();
            bConnected = false;
        }
    }

    /**
     * Reads one chunk on the calling thread, blocking up to two seconds. It returns the chunk,
     * "timedout" on timeout, or an empty string when not connected; the loop always exits after
     * one pass.
     */
    public  String readData()
    {
        if (sock == null || bConnected == false)
            return "";

        String strLine = "";
        try {
            BufferedReader iBuff = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));

            while (true) {
                try {
                    StringBuilder s = new StringBuilder();
                    int nLen = 0;
                    do {
                        nLen = iBuff.read(cbuf, 0, BUFFER_SIZE);
                        if (nLen < 0)
                            break;
                        s.append(new String(cbuf, 0, nLen));
                    }
                    while (nLen >= BUFFER_SIZE);

                    strLine = s.toString();
                    break;
                } catch (SocketTimeoutException ex) {
                    strLine = "timedout";
                    break;
                }
            }
        } catch (Exception ex_recv) {
            error = ex_recv.getMessage();
            bConnected = false;
        }

        return strLine;
    }

    static final int BUFFER_SIZE = 1024;
    char []cbuf = new char[BUFFER_SIZE];
    Timer gameTimer = null;

    static final int CHAT_PORT = 8890;
    static final int GAME_PORT = 8892;
    //-------------------  data tokens ----------------//
    static final int CREATE_ROOM = 12;
    static final int JOIN_ROOM = 13;
    static final int UNJOIN_ROOM = 14;
    static final int ROOM_MSG = 15;

    static final int START_GAME = 16;
    static final int STOP_GAME = 17;

    static final int NUM_CALLED =5;
    static final int NO_MORE_BINGO = 6;
    static final int GAME_OVER = 7;
    static final int GOT_BINGO = 8;
    static final int ROOM_LIST = 9;
    static final int BINGO_CLAIM = 11;

    List<Integer> numArray = new ArrayList<>();
    /**
     * Bingo claims still allowed; each GOT_BINGO command takes one away.
     */
    int nBingo = 85;
    int nNumberLeft = 75;
    /**
     * Cancels any running game, refills and shuffles 1 to 75, then calls one number per tick on
     * the Timer's own thread.
     */
    public void startGame(String jsonArray) {
        if (gameTimer != null)
            gameTimer.cancel();
        nBingo = 85;

        //------- create the 75 number array --------------//
        numArray.clear();
        for (int i=1; i < 76; i++) {
            numArray.add(i);
        }

        //-----------  shuffle the array --------//
        Collections.shuffle(numArray, new Random(System.nanoTime()));

        TimerTask tTask = new TimerTask() {
            @Override
            public void run() {
                if (listner == null)
                    return;
                // Each tick calls the next number while numbers and claims remain, sends
                // NO_MORE_BINGO once nBingo is zero or less, or sends GAME_OVER when all numbers
                // are called; the last two stop the timer.
                if (numArray.size() > 0) {
                    if (nBingo > 0) {
                        int num = numArray.get(0);
                        numArray.remove(0);

                        nNumberLeft = numArray.size();

                        JSONObject pObj = new JSONObject();
                        try {
                            pObj.put("nl", nNumberLeft);
                            pObj.put("bl", nBingo);
                            pObj.put("num", num);
                        } catch (JSONException e) {
                               e.printStackTrace();
                        }

                        String strData = pObj.toString();
                        Log.e("data: ", strData);

                        listner.dataRecieved(NUM_CALLED, strData);
                    }
                    else {
                        listner.dataRecieved(NO_MORE_BINGO, "");
                        gameTimer.cancel();
                        gameTimer = null;
                    }
                }
                else {
                    listner.dataRecieved(GAME_OVER, "");
                    gameTimer.cancel();
                    gameTimer = null;
                }
            }
        };

        gameTimer = new Timer();
        // Ticks start after 5000 ms and repeat every 5000 ms, so the 75th number comes at 375
        // seconds and, if claims remain, GAME_OVER comes at 380.
        gameTimer.schedule(tTask, 5*1000, 5*1000);
    }

    public void executeCommand (int nCmd, String strData) {
        if (START_GAME == nCmd) {
            startGame(strData);
        }
        else if (STOP_GAME == nCmd) {
            if (gameTimer != null) {
                gameTimer.cancel();
                gameTimer = null;
            }
        }
        else if (GOT_BINGO == nCmd) {
            // bl is sent after the decrement, so a game's first claim reports 84, with nl as the
            // count of numbers still uncalled.
            --nBingo;

            JSONObject pObj = new JSONObject();
            try {
                nNumberLeft = numArray.size();
                pObj.put("nl", nNumberLeft);
                pObj.put("bl", nBingo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            strData = pObj.toString();
            // This calls the listener with no null check, so listner must be set before GOT_BINGO
            // arrives.
            listner.dataRecieved(BINGO_CLAIM, strData);
        }
        else if (CREATE_ROOM == nCmd) {
            Log.e("create room array: %s", strData);
        }
        else if (JOIN_ROOM == nCmd) {
            Log.e("join room array: %s", strData);
        }
        else if (UNJOIN_ROOM == nCmd) {
            Log.e("unjoin room array: %s", strData);
        }
    }
}

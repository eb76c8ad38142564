/*
 * Delivers the packet's data over a TCP socket to the reader address in the app config and reports
 * whether the reply contains ACK. doInBackground() does the blocking connect, write and single
 * read and returns the result. onPostExecute() then passes that result with the reply text to the
 * PacketSender.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketSendTask extends SendTask{

    private Socket s;
    /**
     * Filled by doInBackground() and read by onPostExecute(), so the second must run after the
     * first or it reports an empty reply.
     */
    private String responseText ="";

    protected void onPostExecute(Boolean result) {
        packetSender.onSendTaskFinished(result, responseText);
    }

    public SocketSendTask(PacketSender packetSender, Packet packet) {
        super(packetSender, packet);
    }

    protected Boolean doInBackground(Void... params) {
        boolean success = false;
        String data = packet.getData();

        Log.d("SocketSender", RenvaTroApplication.getAppConfigData().getReaderIp() + "|" + RenvaTroApplication.getAppConfigData().getReaderPort());
        Log.d("SocketSender", data);

        // Data over 250 characters selects is315mode, with a 5000 ms connect timeout, a
        // 50,000-char write buffer and a 31-char reply buffer; otherwise the values are 2000 ms,
        // 20,000 and 56. For example, 300 characters use the first set.
        boolean is315mode = (data.length() > 250);
        try {

            InetSocketAddress sockaddr = new InetSocketAddress(RenvaTroApplication.getAppConfigData().getReaderIp(),Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()));
            // Create your socket
            s = new Socket();
            // Connect with a longer timeout for large packets
            s.connect(sockaddr, is315mode ? 5000 : 2000);
            // A reader that never replies fails the read after 10 s instead of holding the task
            s.setSoTimeout(10000);

            BufferedReader input =  new BufferedReader(new InputStreamReader(s.getInputStream()));
            BufferedWriter output = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()), is315mode ? (50*1000) : (20 * 1000));

            output.write(data);
            output.flush();

            char[] buffer = new char[is315mode ? 31 : 56];
            // One read call fills at most the buffer, and slots it doesn't fill stay as zero
            // characters that end up in responseText.
            input.read(buffer);

            responseText = String.valueOf(buffer);
            Log.d("SocketSender", responseText);

            if (responseText.contains("NAK")) {
                packet.logNAK();
            }

            input.close();

            output.close();

            // NAK is logged on the packet, but only a reply containing ACK counts as success; a
            // timeout or other IOException leaves success false.
            if (responseText.contains("ACK")) {
                success = true;
            } else {
                Log.e("SocketSender", "Error en conexion");
            }

        } catch (IOException e) {
            Log.e("SocketSender", "Error en conexion");

        } finally {
            if(s!=null){
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Every attempt, successful or not, pauses 500 ms before returning.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return success;
    }
}

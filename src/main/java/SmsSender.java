/*
 * Sends one text message on its own thread and reports progress through the public status field.
 * The values are 0 before run, 1 while sending, 2 once the attempt completes without an exception,
 * and 3 after any exception. setup must be called before start, because run reads the destination
 * and message that setup stores.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * This is a simple class used to send a text message.
 */
public final class SmsSender extends Thread
    {
    public int     status    = 0;
    private boolean  cancelled = false;

    private String destination;
    private String message;

    public SmsSender()
        {
        status=0;
        }

   public final void setup(String destination,String message)
        {
        this.destination=destination.trim();
        this.message=message.trim();
        status=0;
        cancelled=false;
        }

    public final void run()
        {
        status=1;

        MessageConnection connection=null;

        try
            {
            String connectionName="sms://"+destination;
            // The third argument asks Connector to raise timeouts as exceptions, so a timeout ends
            // in status 3.
            connection=(MessageConnection)Connector.open(connectionName,Connector.WRITE,true);
            TextMessage textMessage=(TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);

            textMessage.setPayloadText(message);

            // A cancel that lands before this check skips the send, yet status still becomes 2.
            if (!cancelled)
                connection.send(textMessage);

            status=2;
            }
        catch (Exception ex)
            {
            status=3;
            System.out.println(ex.toString());
            }
        finally
            {
            if (connection!=null)
                {
                try { connection.close(); }
                catch (Exception ex) { System.out.println(ex.toString()); }
                }
            }
       }

    public final void cancel() { cancelled=true; }
}

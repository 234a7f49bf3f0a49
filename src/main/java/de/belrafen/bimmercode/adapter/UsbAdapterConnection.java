/*
 * Connects to a USB serial adapter and exchanges text commands with it. connect takes the first
 * detected driver and port, asks for USB permission if needed and runs again from
 * permissionReceiver once the user answers, then opens the port and runs the keep-alive commands
 * through initialize. sendMessage reconfigures the adapter with setProtocol whenever a message's
 * address differs from currentAddress, and otherwise sends the message through transmit, which
 * runs one SerialCommandTask per command and passes back the extracted reply. connect must have
 * opened port before transmit or sendMessage is used.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.communication.configuration.ConfigureCallback;
import de.belrafen.bimmercode.communication.configuration.ConfigureTask;
import de.belrafen.bimmercode.communication.util.ResponseParser;
import de.belrafen.bimmercode.communication.adapter.exceptions.ConnectionException;
import de.belrafen.bimmercode.elm327.can.exceptions.ResponseMessageException;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

import java.io.IOException;
import java.util.List;

public class UsbAdapterConnection extends AdapterConnection {
  protected UsbSerialPort port;
  /**
   * Only the most recently started command task is kept, so disconnect cancels that one alone.
   */
  private SerialCommandTask currentTask;
  /**
   * Kept so that permissionReceiver can resume or end the connection attempt after the permission
   * dialog.
   */
  private ConnectionCallback connectCallback;
  private static String usbPermissionAction = "de.belrafen.bimmercode.USB_PERMISSION";

  public UsbAdapterConnection(Context context) {
    super(context);
  }

  /**
   * Unregisters itself at the first permission broadcast; on grant connect runs again with no
   * Bluetooth device and the stored settings and callback, and on refusal the port is closed and
   * the callback told that it disconnected. Attach and detach broadcasts also reach it but are
   * ignored.
   */
  private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(usbPermissionAction)) {
        UsbAdapterConnection.this.context.unregisterReceiver(this);

        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
          connect(null, settings, connectCallback);
        } else {
          disconnect();
          connectCallback.onDisconnected();
        }
      }
    }
  };

  @Override
  public void transmit(String command, CommandCallback callback) {
    Timber.e("Sending: " + command);

    // Each command ends with a carriage return before it is written.
    command = command + "\r";

    currentTask = new SerialCommandTask(port, command, new SerialCommandTask.SerialCommandCallback() {
      @Override
      public void onResult(String result) {
        // The raw reply is reduced with extract before it is logged and handed on; sendMessage
        // parses this extracted text again.
        ResponseParser parser = new ResponseParser(result);
        String response = parser.extract();

        Timber.e("Received: " + response);

        callback.onResult(response);
      }
      @Override
      public void onError(Exception error) {
        callback.onError(error);
      }
    });

    currentTask.execute();
  }

  @Override
  protected void setProtocol(byte address, InitCallback callback) {
    // currentAddress changes only after the task reports success, so after a failure the next
    // sendMessage tries the switch again.
    ConfigureTask task = new ConfigureTask(this, this.settings.getSecondaryAddressCommands(address));

    task.run(new ConfigureCallback() {
      @Override
      public void onSuccess() {
        currentAddress = address;
        callback.onSuccess();
      }
      @Override
      public void onError(Exception error) {
        callback.onError(error);
      }
    });
  }

  @Override
  protected void initialize(InitCallback callback) {
    // Resets currentAddress so that the address setup runs again after connecting.
    currentAddress = -1;

    // The keep-alive commands go through the adapter held by App, not through this instance
    // directly.
    ConfigureTask task = new ConfigureTask(App.getInstance().getAdapter(), this.settings.getKeepAliveCommands());

    task.run(new ConfigureCallback() {
      @Override
      public void onSuccess() {
        callback.onSuccess();
      }
      @Override
      public void onError(Exception error) {
        callback.onError(error);
      }
    });
  }

  @Override
  public void connect(BluetoothDevice device, InitSequence settings, ConnectionCallback callback) {
    this.settings = settings;
    this.connectCallback = callback;

    UsbSerialDriver driver;

    UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    // Only the first driver found and its first port are used.
    List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);

    if (availableDrivers.isEmpty()) {
      Timber.e("No USB drivers available.");
      callback.onError(new ConnectionException(ConnectionException.ErrorType.USB_NO_DRIVERS_AVAILABLE));
      return;
    }

    driver = availableDrivers.get(0);

    // Without permission the method returns here, and the attempt resumes in permissionReceiver
    // when the user answers.
    if (!manager.hasPermission(driver.getDevice())) {
      IntentFilter permissionFilter = new IntentFilter(usbPermissionAction);
      permissionFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
      permissionFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(permissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        context.registerReceiver(permissionReceiver, permissionFilter);
      }

      // Android requires an explicit mutability flag on PendingIntents when targeting API 31 and
      // later. Mutable, so that the system can add EXTRA_PERMISSION_GRANTED; explicit, as API 34
      // requires then.
      PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(UsbElmAdapter.USB_PERMISSION_ACTION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);

      // The answer arrives later as a broadcast, so nothing is reported to callback yet.
      manager.requestPermission(driver.getDevice(), permissionIntent);

      Timber.e("No USB permission");

      return;
    }

    // openDevice returns null when the device cannot be opened, which is reported as
    // USB_OPEN_CONNECTION_FAILED.
    UsbDeviceConnection connection = manager.openDevice(driver.getDevice());

    if (connection == null) {
      Timber.e("Connection unavailable.");
      callback.onError(new ConnectionException(ConnectionException.ErrorType.USB_OPEN_CONNECTION_FAILED));
      return;
    }

    port = driver.getPorts().get(0);

    try {
      port.open(connection);
      // 115200 baud, 8 data bits, 1 stop bit, no parity.
      port.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

      // The port is treated as FTDI so that its latency timer can be set to 1 ms, which shortens
      // the wait before received bytes are passed on.
      FtdiSerialDriver.FtdiSerialPort usbSerialPort = (FtdiSerialDriver.FtdiSerialPort) port;

      usbSerialPort.setLatencyTimer(1);
    } catch (IOException e) {
      // Errors on close are ignored, so the open error is the one reported.
      try {
        port.close();
      } catch (IOException ee) {
      }

      Timber.e("Port could not be opened.");

      callback.onError(e);

      return;
    }

    // The connection counts as established only after the keep-alive commands succeed.
    initialize(new InitCallback() {
      @Override
      public void onSuccess() {
        callback.onSuccess();
      }
      @Override
      public void onError(Exception error) {
        callback.onError(error);
      }
    });
  }

  @Override
  public void disconnect() {
    // Cancels the latest command task and closes the port; close errors are ignored, and
    // connectCallback is not told here.
    if (currentTask != null) {
      currentTask.cancel(true);
    }

    try {
      if (port != null) {
        port.close();
      }
    } catch (IOException e) {
    }
  }

  @Override
  public void sendMessage(OutgoingMessage message, ResponseListener listener) {
    // Empty messages are refused before any adapter command is sent.
    if (message.getFrames().isEmpty()) {
      listener.onError(new Exception("Empty message."));
      return;
    }

    // After a successful address switch the message goes to dispatchMessage instead of being sent
    // here, and a failed switch is reported with a generic error.
    if (message.getAddress() != currentAddress) {
      setProtocol(message.getAddress(), new InitCallback() {
        @Override
        public void onSuccess() {
          UsbAdapterConnection.this.dispatchMessage(message, listener);
        }
        @Override
        public void onError(Exception error) {
          listener.onError(new Exception("Adapter could not be configured."));
        }
      });

      return;
    }

    transmit(message.toString(), new CommandCallback() {
      @Override
      public void onResult(String response) {
        ResponseParser parser = new ResponseParser(response);

        // An error string from the adapter takes precedence over the no-reply flag.
        if (parser.isErrorResponse()) {
          listener.onError(new Exception("Received error string"));
        } else if (message.isNoReply()) {
          // The flag marks a message without a reply: it is sent, and nothing is parsed.
          listener.onResponse(null);
        } else {
          try {
            // Parse failures go to the listener rather than being thrown.
            ResponseMessage responseMessage = ResponseMessage.parse(response);
            listener.onResponse(responseMessage);
          } catch (ResponseMessageException e) {
            listener.onError(e);
          }
        }
      }

      @Override
      public void onError(Exception error) {
        listener.onError(error);
      }
    });

  }

  /**
   * Marks this connection as USB serial rather than Bluetooth.
   */
  @Override
  public boolean isUsb() {
    return true;
  }

  @Override
  public boolean isSerial() {
    return true;
  }

  @Override
  public boolean isBluetooth() {
    return false;
  }
}

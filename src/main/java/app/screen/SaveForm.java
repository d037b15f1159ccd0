/*
 * Shows a list of save slots and lets the user upload one slot or the whole slot store to a server
 * in chunks over HTTP, or download a save blob and write it back into the slot store. update()
 * runs on the game loop. It moves the selection, asks for confirmation through confirm(), and once
 * pendingOption carries choice 0 it switches to mode 1 (send) or mode 2 (receive) and starts a
 * worker thread that executes run(). run() builds or downloads the chunk queue kept in the shared
 * chunks vector, sets transferOk and finally clears worker; update() polls worker and then reports
 * the result or offers a retry that resumes from the chunks still queued. paint() draws either the
 * list or a percentage derived from totalChunks and the chunks remaining.
 */
package app.screen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import app.game.MainGame;
import app.ui.BoardScene;
import ralrarex.android.resource2.Language;
import ralrarex.common.config.PathNormalizer;
import ralrarex.android.io.NetException;
import ralrarex.android.io.ByteStream;
import ralrarex.android.resource.HttpRequester;
import ralrarex.android.resource.SlotStore;
import ralrarex.android.sprite.SpriteHint;
import ralrarex.android.util.SaveData;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.util.TextUtil;
import ralrarex.android.ui.AppError;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.MessageBox;
import ralrarex.android.ui.TextMetrics;

public final class SaveForm extends GameForm2 implements Runnable
{
  // 状態 0:データ選択中 1:発送中 2:受信中
  private static final int[][] modeSoftKeys =
  {
    { 0, 2 }, { 0, 0 }, { 0, 0 },
  };

  private int mode;
  /**
   * Frame counter advanced by update(); paint() uses it only to animate the trailing dots on the
   * progress screens.
   */
  private int tick;
  /**
   * Index into items of the highlighted row; getOption/setOption expose it under option group
   * 0x20000, the same group used for the touch areas drawn in paint().
   */
  private int selected;
  private Vector items; // String[]{ 選択肢の種類, 名前, ... }. 0以上ならsaveX or autoX; -1で全データ; -2で全データ(空); -3でエラーデータ; -4で受信データ. 0以上で未セーブなら要素は2つ
  /**
   * Written as null by the worker thread at the end of run() and polled by update() on the game
   * thread; volatile makes that clearing visible across threads.
   */
  private volatile Thread worker;
  private Vector chunks; // 発送時は Object[]{ byte[], ファイル種別文字列, 連番文字列 }, 受信時は int[]{ 位置, 長さ }
  /**
   * Queue length when the chunk list was built; progress is (totalChunks - chunks remaining) * 100
   * / totalChunks.
   */
  private int totalChunks;
  private int currentIndex; // chunks作成時の、itemsの添字
  private String stamp; // 発送時のみ. ファイルに付加する日時
  private boolean transferOk; // 発送・受信完了時に正常だったかどうか
  private byte[] payload; // 受信データ
  /**
   * Stays null when no error was passed, which also keeps the -3 entry out of the list in init().
   */
  private String errorText; // 分析データ

  public SaveForm(Throwable error)
  {
    super(3);

    errorText = null;
    if (error != null)
    {
      // Starting from an empty string marks that an error summary exists, even if nothing is
      // appended to it.
      errorText = "";

      // 例外名等の付加情報を書いてみる

      if ((HttpRequester.getLastUrl() != null))
      {
        final String urlName;
        String s;
        int n;

        // Reduces the last requested URL to its file name without extension, e.g. "dir/list.php"
        // becomes "list", then appends the error code and a newline.
        s = HttpRequester.getLastUrl();
        n = s.lastIndexOf('/');
        if (n != -1) s = s.substring(n + 1);
        n = s.lastIndexOf('.');
        if (n != -1) s = s.substring(0, n);
        urlName = s;

        errorText += urlName + "," + HttpRequester.getErrorCode() + "\n";
      }

      {
        final String name;
        String s, t;
        int n;

        // Takes the simple class name and cuts the exception's text so it starts there, e.g.
        // "java.io.IOException: x" becomes "IOException: x"; if the name is absent the text is
        // kept whole.
        s = error.getClass().getName();
        n = s.lastIndexOf('.');
        if (n != -1) s = s.substring(n + 1);

        t = "" + error;
        n = t.indexOf(s);
        if (n != -1) t = t.substring(n);

        // Network and app errors also append the static detail held by their classes.
        if (error instanceof NetException)
        {
          t += "," + NetException.getDetail();
        }

        if (error instanceof AppError)
        {
          t += "," + AppError.getDetail();
        }

        name = t;

        errorText += name;
      }
    }
  }

  public SaveForm()
  {
    // Passing null leaves errorText null, so no error row is offered.
    this(null);
  }

  private void setMode(int mode)
  {
    int left, right;

    this.mode = mode;

    if (null != modeSoftKeys[this.mode])
    {
      left = modeSoftKeys[this.mode][0];
      right = modeSoftKeys[this.mode][1];
      setTitle(MainGame.texts[left], MainGame.texts[right]);
    }
  }

  /**
   * Builds one String[] row and appends it to items; element 0 is the kind as text, element 1 the
   * label, and any further elements depend on the kind.
   */
  private void addRow(int index, String label)
  {
    String[] row;
    boolean auto;
    String note;
    int id;
    String date;
    int size;
    SlotStore store = null;
    int slot, entrySize;

    if (index >= 0)
    {

      // A tens digit of 1 marks an auto slot (10, 11); otherwise it is a normal save slot (0, 1),
      // and the ones digit is the slot number.
      auto = (index / 10 == 1);
      slot = index % 10;
      // Indexes saveInfo per slot: the note sits in strings 2-3 or 6-7, the id in ints 6-7 or
      // 11-12, the date in strings 4-5 or 8-9; e.g. index 11 reads strings[7], ints[12] and
      // strings[9].
      note = gameState.saveInfo.strings[(auto ? 6 : 2) + slot];
      id = gameState.saveInfo.ints[(auto ? 11 : 6) + slot];
      date = gameState.saveInfo.strings[(auto ? 8 : 4) + slot];
      // An id of -1 gives a two-element row, which paint() greys out and update() ignores when
      // pressed.
      if (id == -1)
      {
        row = new String[]
        { String.valueOf(index), label };
      }
      else
      {
        try
        {
          store = SlotStore.forSlot(0);
          // Store entry 1+slot holds save slots and 3+slot auto slots, e.g. index 11 reads entry
          // 4; any failure leaves the size at 0.
          size = store.slotSize((auto ? 3 : 1) + slot);
        }
        catch (Exception openError)
        {
          size = 0;
        }
        finally
        {
          // SlotStore.init() runs only when forSlot succeeded, whether or not slotSize then threw.
          if (store != null)
          {
            try
            {
              SlotStore.init();
            }
            catch (Exception ignored)
            {
            }
          }
        }

        // Saved rows carry six elements: kind, label, byte size, note, id and date.
        row = new String[]
        { String.valueOf(index), label, String.valueOf(size), note, String.valueOf(id), date, };
      }
    }
    else if (index == -1)
    {
      // Sums the sizes of entries 0 to nextIndex()-1; if a read throws partway, the partial sum is
      // kept.
      size = 0;
      try
      {
        store = SlotStore.forSlot(0);
        int count = store.nextIndex();
        for (int entry = 0; entry < count; entry++)
        {
          entrySize = store.slotSize(entry);
          size += entrySize;
        }
      }
      catch (Exception ignored)
      {
      }
      finally
      {
        if (store != null)
        {
          try
          {
            SlotStore.init();
          }
          catch (Exception ignored)
          {
          }
        }
      }

      row = new String[]
      { String.valueOf(index), label, String.valueOf(size) };
    }
    else if (index == -2)
    {
      row = new String[]
      { String.valueOf(index), label, String.valueOf(0) };
    }
    else
    {
      // A size of -1 tells paint() to draw no size for this row.
      row = new String[]
      { String.valueOf(index), label, String.valueOf(-1) };
    }

    items.addElement(row);
  }

  // 選択肢付きの確認. ダイアログを使う場合は結果をpendingOptionに残す
  private void confirm(String message, String options)
  {
    // With a menu layer the answer arrives later through pendingOption; otherwise a blocking
    // MessageBox is shown and answered at once.
    if (gameState.menuLayer != null)
    {
      showOptions(message, options);
    }
    else
    {
      int type;
      // A tab in options means a two-choice dialog (type 3); without one it is a plain notice
      // (type 0) and no pendingOption is set.
      if (options.indexOf('\t') != -1)
        type = 3;
      else
        type = 0;
      MessageBox box = new MessageBox(type, "文字");
      box.setMessage(message);
      int result = box.show();
      if (type == 3)
      {
        // Result code 4 becomes choice 0, which update() treats as the confirming answer; every
        // other result becomes 1.
        pendingOption = new Action(1);
        if (result == 4)
          pendingOption.choice = 0;
        else
          pendingOption.choice = 1;
      }
    }
  }

  @Override
  public final void paint(Canvas canvas)
  {
    // Centres a 240x240 drawing area on the display; the finally block restores the origin even if
    // drawing throws.
    canvas.setOrigin((display.getWidth() - 240) / 2, (display.getHeight() - 240) / 2);
    try
    {
      if (MainGame.isShowing(this))
      {
        // Height is 48 plus 35 per slot row (kind >= 0) and 19 per other row; init()'s five rows
        // give 48 + 4*35 + 19 = 207.
        int height = 48;
        for (int i = 0; i < items.size(); i++)
        {
          height = Integer.parseInt(((String[]) items.elementAt(i))[0]) >= 0 ? height + 35 : height + 19;
        }

        int[] frame;
        try
        {
          frame = drawWindow(canvas, 220, height, "发送存档", 6, 6, 21);
        }
        catch (Exception drawError)
        {
          // If drawWindow throws, the frame is computed by hand: [0] top, [1] right, [2] bottom,
          // [3] left, [4]-[7] the inner top, right, bottom and left; for height 207, top is 32,
          // bottom 224 and inner bottom 203.
          frame = new int[8];
          frame[0] = 120 - height / 2 + 15;
          frame[3] = 10;
          frame[1] = frame[3] + 220;
          frame[2] = frame[0] + height - 15;
          frame[7] = frame[3] + 6;
          frame[5] = frame[1] - 6;
          frame[4] = frame[0] + 6;
          frame[6] = frame[2] - 21;
        }

        int textX = frame[7] + 10;
        int y = frame[4] + 6;
        if (mode == 0)
        {
          for (int i = 0; i < items.size(); i++)
          {
            String[] row = (String[]) items.elementAt(i);
            boolean saved = row.length > 2;
            int kind = Integer.parseInt(row[0]);
            String label = row[1];
            int left = frame[7] + 10;
            int width = frame[5] - frame[7] - 20;

            if (selected == i)
            {
              canvas.setColor(200, 200, 255);
              canvas.fillRect(left - 6, y - 2, width + 12, 16.0F);
            }
            // Each row registers a touch area whose id combines group 0x20000 with the row index
            // i.
            BoardScene.addTouchArea(canvas, 3, left - 6, y - 2, width + 12, 16, 0x20000 | i, SpriteHint.of().withMargin(0, 0, 10, 10));

            if (saved)
              canvas.setColor(30, 30, 30);
            else
              canvas.setColor(128, 128, 128);

            if (Language.isCompactFont())
            {
              setFontSize(canvas, 9);
              canvas.drawString(label, textX + 3, y + 1);
              resetFont(canvas);
            }
            else
            {
              canvas.drawString(label, textX + 20, y);
            }

            // Sizes round up to whole kilobytes: 1 and 1024 bytes show "1k", 1025 shows "2k", 0
            // shows "0k"; -1 shows nothing.
            if (saved && Integer.parseInt(row[2]) != -1)
            {
              if (Language.usesSystemFont())
              {
                canvas.drawString((Integer.parseInt(row[2]) + 1023) / 1024 + "k", frame[5] - 10, y, 4);
              }
              else
              {
                setFontSize(canvas, 10);
                canvas.drawString((Integer.parseInt(row[2]) + 1023) / 1024 + "k", frame[5] - 10, y + 1, 4);
                resetFont(canvas);
              }
            }

            if (kind >= 0)
            {
              // The note is centred between a column 60 pixels past the label and a point 24
              // pixels left of the size column.
              int from;
              if (Language.isCompactFont())
                from = left + 22 + 60;
              else
                from = left + 20 + 60;
              int to = frame[5] - 10 - 24;
              if (Language.usesSystemFont())
              {
                canvas.drawString(saved ? row[3] : "", from + (to - from) / 2, y, 2);
              }
              else
              {
                setFontSize(canvas, 10);
                canvas.drawString(saved ? row[3] : "", from + (to - from) / 2, y + 1, 2);
                resetFont(canvas);
              }
            }

            if (selected == i)
            {
              drawSelection();
            }

            // Every row except the last gets a separator line and 3 extra pixels of spacing.
            if (i < items.size() - 1)
            {
              canvas.setColor(Canvas.color(206, 187, 153));
              canvas.drawLine(frame[7] + 2, y + 15, frame[5] - 3, y + 15);
              y += 3;
            }
            y += 16;
          }

          int bottom = frame[6] + 4;
          canvas.setColor(60, 100, 200);
          canvas.drawString("请选择要发送的内容", 120.0F, bottom, 2);
        }
        else if (mode == 1)
        {
          int top = frame[4] + (frame[6] - frame[4] - 28) / 2;
          TextMetrics metrics = canvas.getMetrics();
          canvas.setColor(30, 30, 30);
          String message = Language.localize("资料发送中");
          String dots = "";
          // Adds a dot for each of 4, 8 and 12 that is below tick % 16, so 0 to 3 dots cycle; e.g.
          // tick % 16 = 9 gives two dots.
          for (int i = 4; i < tick % 16; i += 4)
          {
            dots = dots + ".";
          }
          // Before the chunk list exists totalChunks is 0 and the display shows 0%; with 4 chunks
          // and 1 left it shows 75%.
          int percent = totalChunks != 0 ? (totalChunks - (chunks == null ? 0 : chunks.size())) * 100 / totalChunks : 0;
          canvas.drawString(message + dots, 105.0F - metrics.measure(message) / 2.0F, top);
          canvas.drawString(percent + "%", 105.0F + metrics.measure(message) / 2.0F + 19.0F, top);
          top += 16;
          canvas.drawString("请不要关闭电源。", 120.0F, top, 2);
        }
        else if (mode == 2)
        {
          int top = frame[4] + (frame[6] - frame[4] - 28) / 2;
          TextMetrics metrics = canvas.getMetrics();
          canvas.setColor(30, 30, 30);
          String message = Language.localize("资料接收中");
          String dots = "";
          for (int i = 4; i < tick % 16; i += 4)
          {
            dots = dots + ".";
          }
          int percent = totalChunks != 0 ? (totalChunks - (chunks == null ? 0 : chunks.size())) * 100 / totalChunks : 0;
          canvas.drawString(message + dots, 105 - metrics.stringWidth(message) / 2, top);
          canvas.drawString(percent + "%", metrics.stringWidth(message) / 2 + 105 + 19, top);
          top += 16;
          canvas.drawString("请不要关闭电源。", 120.0F, top, 2);
        }
      }
    }
    finally
    {
      canvas.setOrigin(0, 0);
    }
  }

  @Override
  public final boolean init() throws IOException
  {
    super.init();

    setMode(0);

    items = new Vector();
    // Rows alternate auto and save slots (kinds 10, 0, 11, 1), followed by the all-data row and,
    // if an error was given, the error row.
    addRow(10, formatTextWith("中断数据<0>", "1"));
    addRow(0, formatTextWith("存档<0>", "1"));
    addRow(11, formatTextWith("中断数据<0>", "2"));
    addRow(1, formatTextWith("存档<0>", "2"));
    addRow(-1, "发送全部数据");
    if (errorText != null)
    {
      addRow(-3, "显示错误数据");
    }

    {
      final Calendar cal;
      String date, time;

      // The stamp is fixed once per init(), so every request of one transfer, retries included,
      // carries the same date value.
      cal = Calendar.getInstance();
      cal.setTime(new Date(System.currentTimeMillis()));
      // Formats the date as yyyy.MM.dd and the time as HH.mm.ss with zero padding, joined by an
      // underscore.
      date =
        cal.get(Calendar.YEAR) + "" + "." +
          ((cal.get(Calendar.MONTH) + 1) < 10 ? "0" + (cal.get(Calendar.MONTH) + 1) : "" + (cal.get(Calendar.MONTH) + 1)) + "." +
          ((cal.get(Calendar.DAY_OF_MONTH)) < 10 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : "" + cal.get(Calendar.DAY_OF_MONTH));
      time =
        ((cal.get(Calendar.HOUR_OF_DAY)) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + "." +
          ((cal.get(Calendar.MINUTE)) < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)) + "." +
          ((cal.get(Calendar.SECOND)) < 10 ? "0" + cal.get(Calendar.SECOND) : "" + cal.get(Calendar.SECOND));
      stamp =
        date + "_" + time;
    }

    return true;
  }

  @Override
  public final boolean isReady()
  {
    return true;
  }

  @Override
  public final boolean canExit()
  {
    return true;
  }

  @Override
  public final int getOption(int id, int idx)
  {
    // The upper 16 bits select the option group; group 0x20000 maps to selected, and other groups
    // reach the superclass with the low bits stripped.
    switch (id & 0xffff0000)
    {

      case 0x00020000:
        return selected;

      default:
        break;
    }

    return super.getOption(id & 0xffff0000, idx);
  }

  @Override
  public final void setOption(int id, int value)
  {
    switch (id & 0xffff0000)
    {

      case 0x00020000:
        selected = value;
        return;

      default:
        break;
    }

    super.setOption(id & 0xffff0000, value);
  }

  @Override
  public final boolean update()
  {
    String[] row;
    int kind;
    int number;

    // A pending answer is consumed once and cleared at the end of this block.
    if (pendingOption != null)
    {
      if (mode == 0 && pendingOption.choice == 0)
      {

        // A confirmed list choice records the row, clears chunk state so run() starts afresh, and
        // picks receive mode for kind -4 and send mode otherwise.
        kind = Integer.parseInt(((String[]) items.elementAt(selected))[0]);
        currentIndex = selected;
        chunks = null;
        totalChunks = 0;
        if (kind == -4)
          setMode(2);
        else
          setMode(1);
        worker = new Thread(this);
        worker.start();

      }
      else if ((mode == 1) || (mode == 2))
      {

        // In transfer modes the answer comes from the retry prompt: yes restarts the worker with
        // the chunks still queued, so it resumes; no discards them and returns to the list.
        if (pendingOption.choice == 0)
        {
          worker = new Thread(this);
          worker.start();
        }
        else
        {
          {
            if (chunks != null)
              chunks.removeAllElements();
            chunks = null;
          }
          setMode(0);
        }
      }
      pendingOption = null;
    }

    // Keeps tick from overflowing into negative values.
    tick = (tick + 1) % Integer.MAX_VALUE;

    if (mode == 0)
    {

      if (keyInput.isHeld(131072))
      {
        // Steps back with wraparound, e.g. with five rows, 0 becomes 4.
        selected = (selected + items.size() - 1) % items.size();
      }
      else if (keyInput.isHeld(524288))
      {
        selected = (selected + 1) % items.size();

      }
      else if (keyInput.wasPressed(1048576))
      {
        row = (String[]) items.elementAt(selected);
        // Unsaved slot rows have two elements, so pressing on them does nothing.
        if (row.length > 2)
        {
          kind = Integer.parseInt(row[0]);
          if (kind == -3)
          {
            keyInput.showText(errorText);
          }
          else if (kind == -4)
          {
            confirm("接收存档", "是\t否");
          }
          else if (kind == -1)
          {
            confirm("发送全部数据", "是\t否");
          }
          else if (kind == -2)
          {
            confirm("全部发送", "是\t否");
          }
          else
          {
            // Slot numbers are shown 1-based: kind 11 reads as auto data 2.
            number = (kind % 10) + 1;
            if (kind / 10 == 1)
            {
              confirm(formatTextWith("发送中断数据<0> ", String.valueOf(number)), "是\t否");
            }
            else
            {
              confirm(formatTextWith("发送存档<0>", String.valueOf(number)), "是\t否");
            }
          }
          return true;
        }

      }
      else if (MainGame.isFlagSet(2))
      {
        return finishAndExit();
      }

    }
    else if (mode == 1)
    {

      // While the worker runs, the screen just keeps drawing progress.
      if (worker != null)
        return true;

      if (transferOk)
      {
        // Clears the error text that buildPayload sends in its err= header line, so the next
        // upload sends it empty.
        gameState.saveInfo.strings[10] = "";
        try
        {
          gameState.saveGameState();
        }
        catch (Exception ignored)
        {
        }
        MessageBox box = new MessageBox(0, "完毕");
        box.setMessage("发送完毕。\n感谢您的协助。\n今后也请继续支持晨风乐园。");
        box.show();
        return finishAndExit();
      }
      else
      {
        // The answer to this retry prompt is handled at the top of a later update().
        confirm("发生错误\n要重新尝试吗？", "是\t否");
        return true;
      }

    }
    else if (mode == 2)
    {

      if (worker != null)
        return true;

      if (transferOk)
      {

        try
        {
          // A payload of at least 7 bytes starting with "save" is read as the container
          // buildPayload writes: 4 magic bytes, a skipped byte, a format byte and a kind byte.
          if ((7 <= payload.length) && (payload[0] == 's') && (payload[1] == 'a') && (payload[2] == 'v') && (payload[3] == 'e'))
          {

            final ByteArrayInputStream is = new ByteArrayInputStream(payload);
            SlotStore store = null;
            final byte format;

            is.skip(4);
            DataStreams.readByte(is);
            format = DataStreams.readByte(is);
            kind = DataStreams.readByte(is);
            // Kind >= 0 holds one sized record; it goes to the default slot, and its summary fills
            // the first save slot's id, date and note.
            if (kind >= 0)
            {

              {
                final byte[] record = DataStreams.readSizedBytes(is);
                SlotStore.saveDefaultSlot(record);
                try
                {
                  final SaveData sd = new SaveData(MainGame.tableA, MainGame.tableB, MainGame.tableC, MainGame.tableD, MainGame.tableE);
                  sd.load(record);
                  // Packs three SaveData ints as a*10000 + b*100 + c, e.g. 1, 2, 3 becomes 10203.
                  gameState.saveInfo.ints[6] = sd.ints[1] * 100 * 100 + sd.ints[2] * 100 + sd.ints[3];
                  gameState.saveInfo.strings[4] = String.valueOf(sd.numbers[0]);
                  gameState.saveInfo.strings[2] = sd.texts[0];
                  gameState.saveGameState();
                }
                catch (Exception ignored)
                {
                }
              }

            }

            if (kind == -1)
            {
              // A whole-store dump is accepted only with format 2, the value buildPayload writes.
              if (format != 2)
              {
                MessageBox box = new MessageBox(2, "错误");
                box.setMessage("资料没有互换性");
                box.show();
                setMode(0);
                return true;
              }

              try
              {
                store = SlotStore.forSlot(0);
                int count = store.nextIndex();
                // One sized record is read per entry that exists locally; the count comes from the
                // local store, not from the payload.
                for (int entry = 0; entry < count; entry++)
                {
                  {
                    final byte[] record = DataStreams.readSizedBytes(is);
                    store.saveSlot(entry, record);
                    if (entry == 0)
                      ;
                    else
                    {
                      try
                      {
                        final SaveData sd = new SaveData(MainGame.tableA, MainGame.tableB, MainGame.tableC, MainGame.tableD, MainGame.tableE);
                        sd.load(record);
                        // Entries 1 and 2 map to save slots 0 and 1 and entries 3 and 4 to auto
                        // slots 0 and 1, matching addRow's entry numbers; entry 0 is stored
                        // without a summary.
                        boolean auto = (entry == 3 || entry == 4);
                        int slot = (entry == 3 || entry == 1) ? 0 : 1;
                        gameState.saveInfo.ints[(auto ? 11 : 6) + slot] = sd.ints[1] * 100 * 100 + sd.ints[2] * 100 + sd.ints[3];
                        gameState.saveInfo.strings[(auto ? 8 : 4) + slot] = String.valueOf(sd.numbers[0]);
                        gameState.saveInfo.strings[(auto ? 6 : 2) + slot] = sd.texts[0];
                      }
                      catch (Exception ignored)
                      {
                      }
                    }
                  }
                }
              }
              finally
              {
                if (store != null)
                {
                  SlotStore.init();
                }
              }

              try
              {
                gameState.saveGameState();
              }
              catch (Exception ignored)
              {
              }
            }

            if (kind == -2)
            {
              // Kind -2 carries two records, which are read and discarded.
              DataStreams.readSizedBytes(is);
              DataStreams.readSizedBytes(is);
            }

            is.close();

          }
          else
          {
            // Anything without the container header is treated as a single raw save; an empty
            // payload means the server had no file.
            if (payload.length == 0)
            {
              MessageBox box = new MessageBox(0, "失败");
              box.setMessage("没有文件。");
              box.show();
              setMode(0);
              return true;
            }

            SlotStore.saveDefaultSlot(payload);
            final SaveData sd = new SaveData(MainGame.tableA, MainGame.tableB, MainGame.tableC, MainGame.tableD, MainGame.tableE);
            sd.load(payload);
            gameState.saveInfo.ints[6] = sd.ints[1] * 100 * 100 + sd.ints[2] * 100 + sd.ints[3];
            gameState.saveInfo.strings[4] = String.valueOf(sd.numbers[0]);
            gameState.saveInfo.strings[2] = sd.texts[0];
            gameState.saveGameState();
          }
        }
        catch (Exception ignored)
        {
          // Any failure while restoring shows an error and returns to the list instead of leaving
          // the screen.
          MessageBox box = new MessageBox(2, "错误");
          box.setMessage("发生错误");
          box.show();
          setMode(0);
          return true;
        }

        MessageBox box = new MessageBox(0, "结束");
        box.setMessage("接收完毕。");
        box.show();
        return finishAndExit();
      }
      else
      {
        confirm("发生错误\n要重试吗？", "是\t否");
        return true;
      }
    }

    return true;
  }

  @Override
  public final String toString()
  {
    return "SpForm:" + mode;
  }

  @Override
  public final void run()
  {
    final int CHUNKSIZE = 51200; // 50k bytes
    byte[] chunk;
    Object[] entry;
    String url;
    int size, len;

    try
    {
      // Waits 100 ms before any network work; an interrupt only shortens the wait.
      Thread.sleep(100);
    }
    catch (InterruptedException e1)
    {
    }

    try
    {

      if (mode == 1)
      {

        url = PathNormalizer.baseUrl + "&ver=108";

        // The chunk list is built only on the first attempt; a retry sends what is left.
        if (chunks == null)
          buildPayload();

        // A chunk is dequeued only after its request returns, so a failure leaves it at the head
        // for the retry; nulling entry[0] drops the sent bytes.
        while (chunks.size() > 0)
        {
          entry = (Object[]) chunks.elementAt(0);
          HttpRequester.request(url + "&file=" + entry[1] + "&index=" + entry[2] + "&date=(" + stamp + ")", (byte[]) entry[0], true);
          entry[0] = null;
          chunks.removeElementAt(0);
        }
      }
      else if (mode == 2)
      {

        url = PathNormalizer.baseUrl + "&ver=108&load=save.bin";

        if (chunks == null)
        {
          // Asks for the total size first; a reply starting with "NG" or text that is not a number
          // fails the transfer through the catch below.
          byte[] reply = HttpRequester.request(url + "&size=1", null, false);
          if (!(1 < reply.length && reply[0] == 'N' && reply[1] == 'G'))
          {
            size = Integer.parseInt(new String(reply));
          }
          else
            throw new IOException();
          if (size < 0)
            throw new IOException();
          chunks = new Vector();
          // Splits the size into 51200-byte ranges, e.g. 120000 gives {0,51200}, {51200,51200},
          // {102400,17600}; a size of 0 queues nothing and leaves an empty payload.
          for (int i = 0; i < size; i += CHUNKSIZE)
          {
            len = (i + CHUNKSIZE > size) ? (size - i) : CHUNKSIZE;
            chunks.add(new int[] { i, len });
          }
          totalChunks = chunks.size();
          payload = new byte[size];
        }

        while (chunks.size() > 0)
        {
          final int[] range = (int[]) chunks.elementAt(0);
          chunk = HttpRequester.request(url + "&pos=" + range[0] + "&len=" + range[1], null, false);
          if (!(1 < chunk.length && chunk[0] == 'N' && chunk[1] == 'G'))
          {
            // Each range must come back at exactly the requested length, or the transfer fails.
            if (chunk.length != range[1])
              throw new IOException();
            System.arraycopy(chunk, 0, payload, range[0], chunk.length);
          }
          else
            throw new IOException();
          chunks.removeElementAt(0);
        }
      }

      transferOk = true;

    } // try
    catch (Throwable t)
    {
      // Catching Throwable means any failure, runtime errors included, ends as transferOk false.
      transferOk = false;
    }

    // worker is cleared last, so update() reads transferOk only after it has been set.
    worker = null;
  }

  private void buildPayload() throws IOException
  {
    String info;
    int n;
    int id;
    ByteStream os;
    int i, offset;

    id = Integer.parseInt(((String[]) items.elementAt(currentIndex))[0]);

    {
      // The info text has device id, version and last error lines, then a word naming the target:
      // system, all, autoN or saveN.
      final String header = "dev=" + gameState.deviceId + "\nver108" + "\nerr=" + gameState.saveInfo.strings[10] + "\n";
      if (id == -1)
        info = header + "system";
      else if (id == -2)
        info = header + "all";
      else if (id / 10 == 1)
        info = header + "auto" + (id % 10 + 1);
      else
        info = header + "save" + (id % 10 + 1);
    }

    {
      // Container layout: "save", the byte '0', format 2, then the kind byte and its sized
      // records.
      os = new ByteStream();
      DataStreams.writeByte(os, (byte) 's');
      DataStreams.writeByte(os, (byte) 'a');
      DataStreams.writeByte(os, (byte) 'v');
      DataStreams.writeByte(os, (byte) 'e');
      DataStreams.writeByte(os, (byte) '0');
      DataStreams.writeByte(os, (byte) 2);
      if (id >= 0)
      {
        // Maps the kind to a store entry as addRow does: 10 gives 3, 1 gives 2.
        n = (id / 10 == 1) ? (3 + id % 10) : (1 + id % 10);
        try
        {
          byte[] data = SlotStore.loadSlotData(0, n);
          DataStreams.writeByte(os, (byte) id);
          DataStreams.writeSizedBytes(os, data, true);
        }
        catch (Exception loadError)
        {
          // If the slot cannot be read, the whole store is sent instead and the failure is
          // appended to the info text.
          id = -1;
          info += "\nfailed-read[" + loadError.toString() + "]";
        }
      }

      if (id == -1)
      {
        DataStreams.writeByte(os, (byte) id);
        SlotStore store = null;
        try
        {
          store = SlotStore.forSlot(0);
          int count = store.nextIndex();
          for (i = 0; i < count; i++)
          {
            DataStreams.writeSizedBytes(os, store.loadSlot(i), true);
          }
        }
        finally
        {
          if (store != null)
            SlotStore.init();
        }
      }
      if (id == -2)
      {
        DataStreams.writeByte(os, (byte) id);
        DataStreams.writeSizedBytes(os, null, true);
        DataStreams.writeSizedBytes(os, null, true);
      }
    }

    {
      chunks = new Vector();
      // Chunk 0 is the info text; the container then follows as "save" chunks of 50*1024 bytes
      // numbered from 0, e.g. 110000 bytes become 51200, 51200 and 7600.
      chunks.add(new Object[] { info.getBytes(), "info", "0" });
      n = 0;
      offset = 0;
      while (offset < os.size())
      {
        int len = os.size() - offset;
        if (len > (50 * 1024))
          len = 50 * 1024;
        chunks.add(new Object[] { os.subBytes(offset, len), "save", "" + n });
        offset += 50 * 1024;
        n++;
      }
      totalChunks = chunks.size();
    }
  }

}

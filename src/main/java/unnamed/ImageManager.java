package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Менеджер динамической загрузки изображений.
 */
public final class ImageManager {
	
	/**
	 * Кеш изображений по идентификатору; пока изображение запрошено, но не получено,
	 * в нём лежит сам идентификатор.
	 */ 
	private static Hashtable imageCache = new Hashtable();

	/**
	 * Данные последнего загруженного изображения.
	 */
	private static byte[] lastImageData;
	
	/**
	 * Идентификатор последнего загруженного изображения.
	 */
	private static int lastId = -1;

	/**
	 * Массив изображений, которые необходимо предзагружить
	 */
	private static int preloadIds[] = {1, 2, 3, 4, 5, 26};
	
	/**
	 * Расположение графического пака.
	 */
	private static String pakPath = "/res/custom.pak";

	/**
	 * Возврат требуемого изображения. Если изображение ещё не запрашивалось,
	 * отправляется запрос на его загрузку.
	 * 
	 * @param imageId идентификатор требуемого изображения
	 * 
	 * @return объект изображения, если найден и загружен
	 */
	public static Image getImage(int imageId) {
		// -1 means "no image". No request is sent and nothing is cached for it.
		if (imageId == -1)
			return null;
		Object img;
		// The first request stores the id itself as a placeholder, so request 21 goes out only
		// once per id. Calls return null until load replaces the placeholder; if no answer
		// arrives, the id is never requested again.
		if ((img = imageCache.get(new Integer(imageId))) == null) {
			imageCache.put(new Integer(imageId), new Integer(imageId));
			Hashtable data = new Hashtable();
			TableCodec.putInt(data, 1, imageId);
			Main.GameCanvas.getInstance().sendRequest(21, data);
		} else if (img instanceof Image)
			return (Image) img;
		return null;		
	}

	public static int getImageWidth(int imageId) {
		if (imageId == -1)
			return 0;
		Image img = getImage(imageId);
		if (img instanceof Image)
			return img.getWidth();
		// While the image is missing, this reports the loader size so layout reserves space for
		// the loader.
		return ScreenLayout.getLoaderHeight();
	}

	public static int getImageHeight(int imageId) {
		if (imageId == -1)
			return 0;
		Image img = getImage(imageId);
		if (img instanceof Image)
			return img.getHeight();
		return ScreenLayout.getLoaderHeight();
	}
	
	/**
	 * Отрисовка изображения или, пока оно не загружено, индикатора загрузки.
	 * 
	 * @param imageId индентификатор требуемого изображения
	 * @param g графический контекст
	 * @param x координата X точки привязки
	 * @param y координата Y точки привязки
	 * @param anchor способ привязки
	 */
	public static void draw(int imageId, Graphics g, int x, int y, int anchor) {
		if (imageId == -1)
			return;
		Image img = getImage(imageId);
		if (img != null && img instanceof Image)
			g.drawImage(img, x, y, anchor);
		else { 
			// The loader is centred inside a square of loader size, placed by the caller's anchor.
			x = ScreenLayout.alignX(x, ScreenLayout.getLoaderHeight(), anchor);
			y = ScreenLayout.alignY(y, ScreenLayout.getLoaderHeight(), anchor);
			ScreenLayout.drawLoader(g, x + ScreenLayout.getLoaderHeight() / 2, y + ScreenLayout.getLoaderHeight() / 2, Main.GameCanvas.tickCounter);
		}
	}

	/**
	 * Отрисовка квадратного кадра из ленты изображения (сторона кадра равна высоте
	 * изображения) или, пока оно не загружено, индикатора загрузки.
	 * 
	 * @param imageId индентификатор требуемого изображения
	 * @param g графический контекст
	 * @param x координата X левого края кадра
	 * @param y координата Y центра кадра
	 * @param anchor способ привязки (не используется)
	 * @param frame номер кадра
	 */
	public static void drawClipped(int imageId, Graphics g, int x, int y, int anchor, int frame) {
		if (imageId == -1)
			return;		
		Image img = getImage(imageId);
		if (img != null && img instanceof Image) { 
			ClipStack.pushClip(g);
			// Clips to one frame, then shifts the strip left by frame × height. With height 16 and
			// frame 2, the strip is drawn at x - 32 and only x to x + 16 shows.
			g.setClip(x, y - img.getHeight() / 2, img.getHeight(), img.getHeight());
			g.drawImage(img, x - frame * img.getHeight(), y, Graphics.LEFT | Graphics.VCENTER);
			ClipStack.popClip(g);
		} else { 
			// The anchor argument is ignored; the loader is always placed as LEFT | VCENTER.
			x = ScreenLayout.alignX(x, ScreenLayout.getLoaderHeight(), Graphics.LEFT | Graphics.VCENTER);
			y = ScreenLayout.alignY(y, ScreenLayout.getLoaderHeight(), Graphics.LEFT | Graphics.VCENTER);
			ScreenLayout.drawLoader(g, x + ScreenLayout.getLoaderHeight() / 2, y + ScreenLayout.getLoaderHeight() / 2, Main.GameCanvas.tickCounter);
		}
	}
	
	/**
	 * Clears only the last-image fields; cached images stay.
	 */
	public static void reset() {
		lastImageData = null;
		lastId = -1;
	}
	
	/**
	 * Загрузка изображения, принятого с сервера.
	 *
	 * @param data данные, принятые с сервера
	 */
	public static void load(Hashtable data) {
		lastId = TableCodec.getInt(data, 1);
		lastImageData = TableCodec.getBytes(data, 2);
		// If the data cannot be decoded, the exception propagates and the placeholder stays in the
		// cache.
		imageCache.put(new Integer(lastId), Image.createImage(lastImageData, 0, lastImageData.length));
	}

	/**
	 * Данные последнего загруженного изображения.
	 * 
	 * @return массив байт
	 */
	public static byte[] getLastImageData() {
		return lastImageData;
	}

	/**
	 * Признак наличия изображения в кеше.
	 * 
	 * @param imageId идентификатор изображения
	 * @return <code>true</code> если изображение загружено или уже запрошено (иначе false)
	 */
	public static boolean isCached(int imageId) {
		return imageCache.containsKey(new Integer(imageId));
	}
	
	/**
	 * @return the lastId
	 */
	public static int getLastId() {
		return lastId;
	}
	
	/**
	 * Загрузка набора изображений.
	 * 
	 * @param images словарь: идентификатор изображения - его данные
	 */
	public static void loadAll(Hashtable images) {
		Enumeration enumeration = images.keys();
		Integer key;
		while (enumeration.hasMoreElements()) {
			byte[] value = (byte[]) images.get(key = (Integer) enumeration.nextElement());
			try {
				// A bad entry is skipped, and the rest still load.
				imageCache.put(key, Image.createImage(value, 0, value.length));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Pack items are read in order and matched to preloadIds by position. A negative id skips one
	 * item so later ids stay aligned. Any failure stops the loop, but closePack still runs.
	 */
	public static void preload() {
		Unpacker.openPack(pakPath, 268634500);
		try {
			for (int i = 0; i < preloadIds.length; i++) {
				if (preloadIds[i] < 0) {
					Unpacker.skipItems(1, false);
					continue;
				}
				byte[] bytes = Unpacker.readNextItem();
				imageCache.put(new Integer(preloadIds[i]),
					Image.createImage(bytes, 0, bytes.length));
			}
		} catch (Exception ex) {
			new StringBuffer().append("ImageManager.preload: ").append(ex).toString();
		}
		Unpacker.closePack();
	}
}

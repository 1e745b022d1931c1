/*
 * Builds the HTML page of a two-button store chooser, with its text in a language picked from
 * stored settings. getShowPaymentLocalHTMLSource reads a game language, a second language value
 * and a country code. It lets selectLanguage turn them into a column index, then takes one string
 * per row of hiveIAPLocalizationArray at that column. createHTMLSource splices those strings into
 * a fixed page whose two style blocks lay it out for landscape and for portrait screens. Apart
 * from the static table, no state is kept between calls, so the methods need no call order.
 */
package com.daldavel.module.hiveiap;

import android.content.Context;
import android.text.TextUtils;

import com.daldavel.module.manager.ModuleManager;

import java.util.Locale;

/**
 * Package-private and static-only, so code in this package calls it without an instance.
 */
class HiveIAPLocalization {

	/**
	 * Rows are message kinds, in the order getShowPaymentLocalHTMLSource passes them on: title,
	 * heading, the two inform sentences, the two button labels and the notice. Columns are the
	 * keys selectLanguage returns, and column 0 is the English fallback. Every row must keep at
	 * least 16 entries, because selectLanguage can return 15 and the lookup indexes each row
	 * directly. A null or empty entry falls back to column 0 of the same row. Adding a language
	 * means adding the same column to every row and a matching branch in selectLanguage.
	 */
	protected static final String[][] hiveIAPLocalizationArray = {
		{
			"Select Shop",//title
			"상점선택",//Korean 1
			"Sélectionne un shop",//French 2
			"Wähle Shop",//German 3
			"ショップ選択",//Japanese 4
			"计费方式选择",  //5
			"商城選擇",  //6
			"Выбрать магазин",
			"Seleccionar Tienda",  //8
			"Selecione Loja",  //9
			"Pilih Toko",  //10
			"Pilih Kedai",// Malay 11
			"Chọn Cửa Hàng", //Vietnamese 12
			"เลือกร้านค้า",//Thai 13
			"Seleziona il negozio",//Italian 14
			"Mağaza Seç",//Turkish 15
		},
		{
			"Lebi Shop is only available in China.",//heading
			"러비는 중국대륙에서만 사용됩니다.",//Korean 1
			"Le lebi shop est seulement disponible en Chine.",//French 2
			"Lebi Shop ist nur in China verfügbar.",//German 3
			"Lebiは中国でのみ使われます。",//Japanese 4
			"乐币仅限中国大陆地区使用。",  //5
			"大廳只在中國地區可以使用",  //6
			"Lebi используется только в Китае.",
			"Tienda Lebi sólo está disponible en China.",  //8
			"Loja Lebi só está disponível na China.",  //9
			"Toko Lebi hanya bisa digunakan di Tiongkok.",  //10
			"Kedai Lebi hanya digunakan di China.",// Malay 11
			"Cửa Hàng Lebi chỉ khả dụng ở Trung Quốc.", //Vietnamese 12
			"ร้านค้า Lebi มีเฉพาะประเทศจีน",//Thai 13
			"Lebi Shop è disponibile solo in Cina.",//Italian 14
			"Lebi Mağazası sadeçe Çin'de mevcuttur.",//Turkish 15
		},
		{
			"Lebi can be used to buy items in all games.",//informText1
			"러비는 모든 게임내 아이템 구매가 가능합니다.",//Korean 1
			"Lebi peut être utilisé pour acheter des objets dans tous les jeux.",//French 2
			"Lebi kann genutzt werden, um in allen Spielen Items zu kaufen.",//German 3
			"Lebiでは全てのゲームのアイテムを購入できます。",//Japanese 4
			"乐币可用于购买乐币商店所有游戏的道具。",  //5
			"樂幣可用於購買樂幣商店內所有遊戲的道具。",  //6
			"Все внутриигровые покупки в игре могут быть совершены через Lebi.",
			"Lebi se puede usar para comprar artículos en todos los juegos.",  //8
			"Lebi pode ser usada para comprar itens em todos os jogos.",  //9
			"Lebi bisa digunakan untuk membeli item semua game.",  //10
			"Lebi boleh digunakan untuk membeli barangan dalam semua permainan.",// Malay 11
			"Có thể dùng Lebi để mua vật phẩm trong tất cả các game.", //Vietnamese 12
			"คุณสามารถใช้ Lebi ในการซื้อไอเท็มต่างๆ ได้ทุกเกม",//Thai 13
			"Puoi usare Lebi per acquistare oggetti in tutti i giochi.",//Italian 14
			"Lebi, tüm oyunlarda nesne satın alımı için kullanılır.",//Turkish 15
		},
		{
			"Alipay, Tenpay, bank cards, and carrier pre-paid cards can be used to recharge Lebi.",//informText2
			"러비는 알리페이, 텐페이, 은행카드, 운영사 충전카드등 충전 방법을 지원합니다.",//Korean 1
			"Alipay, Tenpay, les cartes bancaires, et les cartes prépayées des opérateurs peuvent être utilisés pour recharger Lebi.",//French 2
			"Alipay, Tenpay, Bankkarten und Betreiber-Prepaidkarten können zur Aufladung von Lebi genutzt werden.",//German 3
			"LebiはAlipay、Tenpay、銀行カード、プリペイドカードなどでチャージできます。",//Japanese 4
			"乐币支持支付宝、财付通、银行卡、手机充值卡等方式充值。",  //5
			"大廳內購買時可使用支付寶,財付通, 銀行核發卡, 預付卡..等方式加值",  //6
			"Пополнение Lebi может быть осуществлено с помощью Alipay, Tenpay, банковских карт, предоплаченных карт.",
			"Alipay, Tenpay, tarjetas bancarias, y tarjetas portadores de prepago pueden ser utilizados para recargar Lebi.",  //8
			"Alipay, Tenpay, cartão do banco, e cartão pré-pago do portador podem ser usados para recarregar Lebi.",  //9
			"Alipay, Tenpay, kartu bank, dan kartu pre-paid provider bisa digunakan untuk isi ulang Lebi.",  //10
			"Alipay, Tenpay, kad bank, dan kad pra-bayar pembawa boleh digunakan untuk caj semula Lebi.",// Malay 11
			"Có thể nạp tiền vào Lebi thông qua Alipay, Tenpay, thẻ ngân hàng và thẻ điện thoại trả trước.", //Vietnamese 12
			"สามารถใช้ Alipay, Tenpay, บัตรเครดิตธนาคาร และบัตรเติมเงินของผู้ให้บริการต่างๆ ในการเติม Lebi ได้",//Thai 13
			"Puoi usare Alipay, Tenpay, carte bancarie e carte telefoniche prepagate per ricaricare Lebi.",//Italian 14
			"Alipay, Tenpay, banka kartları ve taşıyıcı ön ödemeli kartlar Lebi'nin dolumu için kullanılabilir.",//Turkish 15
		},
		{
			"Lebi",//lebi button
			"Lebi",//Korean 1
			"Lebi",//French 2
			"Lebi",//German 3
			"Lebi",//Japanese 4
			"乐币",  //5
			"樂幣",  //6
			"Lebi",
			"Lebi",  //8
			"Lebi",  //9
			"Lebi",  //10
			"Lebi",// Malay 11
			"Lebi", //Vietnamese 12
			"Lebi",//Thai 13
			"Lebi",//Italian 14
			"Lebi",//Turkish 15
		},
		{
			"Google Play",//market name
			"googleplay",//Korean 1
			"Google Play",//French 2
			"Google Play",//German 3
			"Google Play",//Japanese 4
			"Google Play",  //5
			"googleplay",  //6
			"Google Play",
			"Google Play",  //8
			"Google Play",  //9
			"Google Play",  //10
			"Google Play",// Malay 11
			"Google Play", //Vietnamese 12
			"Google Play",//Thai 13
			"Google Play",//Italian 14
			"Google Play",//Turkish 15
		},
		{
			"You can go to Settings to change the Shop later.",//notice
			"이후 상점변경은 설정에서 하실 수 있습니다. ",//Korean 1
			"Tu peux aller dans les Paramètres pour changer le shop.",//French 2
			"Der Shop kann später in den Einstellungen geändert werden.",//German 3
			"ショップは設定で変更できます。",//Japanese 4
			"随时可在设置中变更计费方式。",  //5
			"變更商城內容資料可在設定完成",  //6
			"Стор может быть сменен в Настройках.",
			"Puedes ir a la Configuraciones para cambiar la Tienda después.",  //8
			"Você pode ir para Configuração para mudar a Loja depois.",  //9
			"Silakan akses Settings Pengaturan untuk mengubah Toko.",  //10
			"Sila pergi ke Penetapan untuk menukar Kedai nanti.",// Malay 11
			"Bạn có thể vào phần Cài đặt để thay đổi Cửa hàng sau.", //Vietnamese 12
			"คุณสามารถไปที่ ตั้งค่าเกม เพื่อเปลี่ยนร้านค้าในภายหลังได้",//Thai 13
			"Puoi aprire le Impostazioni e scegliere un altro negozio in qualsiasi momento.",//Italian 14
			"Mağazayı sonra değiştirmek için Ayarlar'a gidebilirsin.",//Turkish 15
		},
	};

	/**
	 * Returns one self-contained HTML document with CRLF line ends. heading, informText1 plus a
	 * space plus informText2, the two button labels and noticeText are concatenated into the body
	 * as they are. So a table string holding characters such as < or & is read by the browser as
	 * markup, not shown as text, and a null argument would print as the word null. The page has no
	 * script. A tap on a button shows up only as a request for its c2s URL, whose result query
	 * value tells the two buttons apart.
	 */
	private static String createHTMLSource(String shopSelectTitle, String heading, String informText1,
            								String informText2, String lebiName, String googleName, String noticeText){

		// The head holds two style elements gated by media attributes. The first applies in
		// landscape or at an aspect ratio of at least 13:9, and the second in portrait or at most
		// 13:9. Where both match, for example at exactly 13:9, the portrait block comes later, so
		// its rules win for selectors of equal specificity. The viewport meta pins the scale at
		// 1.0 and disables zoom. format-detection keeps the browser from turning digit runs into
		// phone links.
		String htmlSource = "<html lang=\"en\">\r\n" +
							"<head>\r\n" +
							"<meta charset=\"utf-8\" />\r\n" +
			            	"<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; minimum-scale=1.0; user-scalable=no;\" />\r\n" + 
			            	"<meta name=\"format-detection\" content=\"telephone=no\" />\r\n" +
			
							"<style media=\"only screen and (orientation : landscape),(min-aspect-ratio: 13/9)\" >\r\n" +
							"@charset \"utf-8\";\r\n" + 
							"\r\n" +
							"/* Example Team. Author : Jane Doe 2015-06-12. Edit : Jane Doe 2015-06-12 */\r\n" + 
							"html\t{height:100%;-webkit-text-size-adjust:none;font-size:62.5%;}\r\n" +
							"body\t\t{height:100%;margin:0;padding:0;font-family:HelveticaNeue, sans-serif;background:#bd1e00 url('http://cdn.example/markup/img/2015/iap/l_bg_body.png') no-repeat 0 0;background-size:100% auto;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{width:100%;height:100%;position:relative;margin:0;padding:228px 0 0;background:url('http://cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 60px 40px;background-size:140px 159px;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n" +
							"#HIVEselectshop h1\t{width:126px;height:22px;position:absolute;top:30px;right:30px;margin:0;padding:0;color:rgba(0,0,0,0);background:url('http://cdn.example/markup/img/2015/iap/logo_hive.png') no-repeat right top;background-size:100% auto;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 14px;padding:0 60px;font-size:3.4rem;font-weight:bold;line-height:130%;color:#fff;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 38px;padding:0 60px;font-size:2.6rem;line-height:138%;color:#ffa08e;}\r\n" +
							"#HIVEselectshop .notice\t{width:100%;min-height:60px;position:absolute;bottom:0;left:0;margin:0;padding:16px 60px;font-size:2.0rem;line-height:140%;color:#fe8169;background-color:#892310;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 0 0 66px;}\r\n" +
							"#HIVEselectshop .select_shop:after\t{content:'';display:block;overflow:hidden;clear:both;}\r\n" + 
							"#HIVEselectshop .select_shop a\t{width:25%;height:76px;display:block;float:left;margin-right:20px;text-align:center;text-decoration:none;font-weight:bold;font-size:3.2rem;line-height:76px;color:#bd1e00;-webkit-border-radius:20px;border-radius:20px;background-color:#fff;}\r\n" +
							"\r\n" +
							"@media (max-height:319px)\t{\r\n" +
							"html\t{font-size:29.29%;}\r\n" + 
							"\r\n" +
							"#HIVEselectshop\t{padding:106px 0 0;background:url('http://cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 28px 18px;background-size:65px 74px;}\r\n" +
							"#HIVEselectshop h1\t{width:59px;height:10px;top:14px;right:14px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 6px;padding:0 28px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 17px;padding:0 28px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:28px;padding:7px 28px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 0 0 30px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:35px;margin-right:9px;line-height:35px;-webkit-border-radius:9px;border-radius:9px;}\r\n" + 
							"}\r\n" + 
							"\r\n" +
							"@media (min-height:320px) and (max-height:345px)\t{\r\n" + 
							"html\t{font-size:31.25%;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{padding:114px 0 0;background:url('http://cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 30px 20px;background-size:70px 79px;}\r\n" +
							"#HIVEselectshop h1\t{width:63px;height:11px;top:15px;right:15px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 7px;padding:0 30px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 19px;padding:0 30px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:30px;padding:8px 30px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 0 0 33px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:38px;margin-right:10px;line-height:38px;-webkit-border-radius:10px;border-radius:10px;}\r\n" + 
							"}\r\n" +
							"\r\n" +
							"@media (min-height:346px) and (max-height:359px)\t{\r\n" + 
							"html\t{font-size:33.78%;}\r\n" + 
							"\r\n" +
							"#HIVEselectshop\t{padding:123px 0 0;background:url('http://cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 32px 21px;background-size:75px 85px;}\r\n" +
							"#HIVEselectshop h1\t{width:68px;height:11px;top:16px;right:16px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 7px;padding:0 32px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 20px;padding:0 32px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:32px;padding:8px 32px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 0 0 35px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:41px;margin-right:10px;line-height:41px;-webkit-border-radius:10px;border-radius:10px;}\r\n" + 
							"}\r\n" +
							"\r\n" +
							"@media (min-height:360px) and (max-height:374px)\t{\r\n" + 
							"html\t{font-size:35.15%;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{padding:128px 0 0;background:url('http://cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 33px 22px;background-size:78px 89px;}\r\n" +
							"#HIVEselectshop h1\t{width:70px;height:12px;top:16px;right:16px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 7px;padding:0 33px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 21px;padding:0 33px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:33px;padding:9px 33px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 0 0 37px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:42px;margin-right:11px;line-height:42px;-webkit-border-radius:11px;border-radius:11px;}\r\n" +
							"}\r\n" + 
							"\r\n" +
							"@media (min-height:375px) and (max-height:383px)\t{\r\n" + 
							"html\t{font-size:36.62%;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{padding:133px 0 0;background:url('http://cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 35px 23px;background-size:82px 93px;}\r\n" +
							"#HIVEselectshop h1\t{width:73px;height:12px;top:17px;right:17px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 8px;padding:0 35px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 22px;padding:0 35px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:35px;padding:9px 35px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 0 0 38px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:44px;margin-right:11px;line-height:44px;-webkit-border-radius:11px;border-radius:11px;}\r\n" + 
							"}\r\n" + 
							"\r\n" +
							"@media (min-height:384px) and (max-height:399px)\t{\r\n" + 
							"html\t{font-size:37.5%;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{padding:136px 0 0;background:url('http://cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 36px 24px;background-size:84px 95px;}\r\n" +
							"#HIVEselectshop h1\t{width:75px;height:13px;top:18px;right:18px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 8px;padding:0 36px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 22px;padding:0 36px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:36px;padding:9px 36px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 0 0 39px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:45px;margin-right:12px;line-height:45px;-webkit-border-radius:12px;border-radius:12px;}\r\n" +
							"}\r\n" +
							"\r\n" +
							"@media (min-height:400px) and (max-height:479px)\t{\r\n" + 
							"html\t{font-size:39.06%;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{padding:142px 0 0;background:url('http://cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 37px 25px;background-size:87px 99px;}\r\n" +
							"#HIVEselectshop h1\t{width:78px;height:13px;top:18px;right:18px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 8px;padding:0 37px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 23px;padding:0 37px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:37px;padding:10px 37px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 0 0 41px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:47px;margin-right:12px;line-height:47px;-webkit-border-radius:12px;border-radius:12px;}\r\n" + 
							"}\r\n" + 
							"\r\n" +
							"@media (min-height:480px) and (max-height:599px)\t{\r\n" + 
							"html\t{font-size:46.87%;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{padding:171px 0 0;background:url('http://cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 45px 30px;background-size:105px 119px;}\r\n" +
							"#HIVEselectshop h1\t{width:94px;height:16px;top:22px;right:22px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 10px;padding:0 45px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 28px;padding:0 45px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:45px;padding:12px 45px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 0 0 49px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:57px;margin-right:15px;line-height:57px;-webkit-border-radius:15px;border-radius:15px;}\r\n" + 
							"}\r\n" +
							"\r\n" +
							"@media (min-height:600px) and (max-height:719px)\t{\r\n" + 
							"html\t{font-size:58.59%;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{padding:213px 0 0;background:url('http://cdn.example/markup/img/2015/iap/l_bg_check.png') no-repeat 56px 37px;background-size:131px 149px;}\r\n" +
							"#HIVEselectshop h1\t{width:118px;height:20px;top:28px;right:28px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 13px;padding:0 56px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 35px;padding:0 56px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:56px;padding:15px 56px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 0 0 61px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:71px;margin-right:18px;line-height:71px;-webkit-border-radius:18px;border-radius:18px;}\r\n" + 
							"}\r\n" +
							"</style>\r\n" +
							
							"<style media=\"only screen and (orientation : portrait),(max-aspect-ratio: 13/9)\" >\r\n" + 
							"@charset \"utf-8\";\r\n" + 
							"\r\n" +
							"/* Example Team. Author : Jane Doe 2015-06-12. Edit : Jane Doe 2015-06-12 */\r\n" +
							"html\t{height:100%;-webkit-text-size-adjust:none;font-size:62.5%;}\r\n" + 
							"body\t\t{height:100%;margin:0;padding:0;font-family:HelveticaNeue, sans-serif;background:#bd1e00 url('http://cdn.example/markup/img/2015/iap/p_bg_body.png') no-repeat 0 0;background-size:100% auto;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{width:100%;height:100%;position:relative;margin:0;padding:344px 0 0;background:url('http://cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 70px 66px;background-size:194px 219px;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n" +
							"#HIVEselectshop h1\t{width:126px;height:22px;position:absolute;top:30px;right:30px;margin:0;padding:0;color:rgba(0,0,0,0);background:url('http://cdn.example/markup/img/2015/iap/logo_hive.png') no-repeat right top;background-size:100% auto;}\r\n" + 
							"#HIVEselectshop h2\t{margin:0 0 16px;padding:0 58px;font-size:3.4rem;font-weight:bold;line-height:130%;color:#fff;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 78px;padding:0 58px;font-size:2.6rem;line-height:138%;color:#ffa08e;}\r\n" + 
							"#HIVEselectshop .notice\t{width:100%;min-height:60px;position:absolute;bottom:0;left:0;margin:0;padding:16px 40px;font-size:2.0rem;line-height:140%;color:#fe8169;background-color:#892310;-webkit-box-sizing:border-box;box-sizing:border-box;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 70px;}\r\n" +
							"#HIVEselectshop .select_shop:after\t{content:'';display:block;overflow:hidden;clear:both;}\r\n" + 
							"#HIVEselectshop .select_shop a\t{width:48%;height:76px;display:block;text-align:center;text-decoration:none;font-weight:bold;font-size:3.2rem;line-height:76px;color:#bd1e00;-webkit-border-radius:20px;border-radius:20px;background-color:#fff;}\r\n" +
							"#HIVEselectshop .select_shop a:nth-child(1)\t{float:left;}\r\n" + 
							"#HIVEselectshop .select_shop a:nth-child(2)\t{float:right;}\r\n" + 
							"\r\n" +
							"@media (max-width:359px) {\r\n" +
							"html\t{font-size:31.25%;}\r\n" + 
							"\r\n" +
							"#HIVEselectshop\t{padding:172px 0 0;background:url('http://cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 35px 33px;background-size:97px 109px;}\r\n" +
							"#HIVEselectshop h1\t{width:63px;height:11px;top:15px;right:15px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 8px;padding:0 29px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 39px;padding:0 29px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:30px;padding:8px 20px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 35px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:38px;line-height:38px;-webkit-border-radius:10px;border-radius:10px;}\r\n" + 
							"}\r\n" + 
							"\r\n" +
							"@media (min-width:360px) and (max-width:413px)    {\r\n" +
							"html\t{font-size:35.16%;}\r\n" + 
							"\r\n" +
							"#HIVEselectshop\t{padding:193px 0 0;background:url('http://cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 39px 37px;background-size:109px 123px;}\r\n" +
							"#HIVEselectshop h1\t{width:70px;height:12px;top:16px;right:16px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 9px;padding:0 32px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 43px;padding:0 32px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:33px;padding:9px 22px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 39px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:42px;line-height:42px;-webkit-border-radius:11px;border-radius:11px;}\r\n" + 
							"}\r\n" + 
							"\r\n" +
							"@media (min-width:414px) and (max-width:479px)    {\r\n" +
							"html\t{font-size:40.43%;}\r\n" + 
							"\r\n" +
							"#HIVEselectshop\t{padding:222px 0 0;background:url('http://cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 45px 42px;background-size:125px 141px;}\r\n" +
							"#HIVEselectshop h1\t{width:81px;height:14px;top:19px;right:19px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 10px;padding:0 37px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 50px;padding:0 37px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:38px;padding:10px 25px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 45px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:49px;line-height:49px;-webkit-border-radius:12px;border-radius:12px;}\r\n" + 
							"}\r\n" + 
							"\r\n" +
							"@media (min-width:480px) and (max-width:599px)    {\r\n" + 
							"html\t{font-size:46.88%;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{padding:258px 0 0;background:url('http://cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 52px 49px;background-size:145px 164px;}\r\n" +
							"#HIVEselectshop h1\t{width:94px;height:16px;top:22px;right:22px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 12px;padding:0 43px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 58px;padding:0 43px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:45px;padding:12px 30px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 52px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:57px;line-height:57px;-webkit-border-radius:15px;border-radius:15px;}\r\n" + 
							"}\r\n" +
							"\r\n" +
							"@media (min-width:600px) and (max-width:639px)    {\r\n" +
							"html\t{font-size:58.59%;}\r\n" +
							"\r\n" +
							"#HIVEselectshop\t{padding:322px 0 0;background:url('http://cdn.example/markup/img/2015/iap/p_bg_check.png') no-repeat 65px 61px;background-size:181px 205px;}\r\n" +
							"#HIVEselectshop h1\t{width:118px;height:20px;top:28px;right:28px;}\r\n" +
							"#HIVEselectshop h2\t{margin:0 0 15px;padding:0 54px;}\r\n" +
							"#HIVEselectshop .inform\t{margin:0 0 73px;padding:0 54px;}\r\n" +
							"#HIVEselectshop .notice\t{min-height:56px;padding:15px 37px;}\r\n" + 
							"#HIVEselectshop .select_shop\t{padding:0 65px;}\r\n" +
							"#HIVEselectshop .select_shop a\t{height:71px;line-height:71px;-webkit-border-radius:18px;border-radius:18px;}\r\n" + 
							"}\r\n" + 
							"</style>\r\n" + 
							
							"<title> HIVE </title>\r\n" +
							"</head>\r\n" + 
							"\r\n" +
							"<body>\r\n" + 
							"<div id=\"HIVEselectshop\">\r\n" + 
							"\t<h1>HIVE</h1>\r\n" +
							"\t<h2>" + heading + "</h2>\r\n" +
							"\t<p class=\"inform\">" + informText1 + " " + informText2 + "</p>\r\n" +
							"\t<div class=\"select_shop\">\r\n" + 
							"\t\t<a href=\"c2s://marketSelectResult?result=lebi\">" + lebiName + "</a>\r\n" +
							"\t\t<a href=\"c2s://marketSelectResult?result=google\">" + googleName + "</a>\r\n" +
							"\t</div>\r\n" +
							"\t<p class=\"notice\">" + noticeText + "</p>\r\n" +
							"</div>\r\n" +
							"</body>\r\n" +
							"</html>";
		// Text is sized in rem against the html font-size of 62.5%, which gives 1rem = 10px with a
		// 16px default, so the h2 at 3.4rem is 34px. Each media band scales that percentage and
		// the pixel lengths by about one factor. For example, the landscape band for heights
		// 480–599 uses 46.87%, about 0.75 of 62.5%, and the 228px top padding becomes 171px; the
		// portrait band for widths 480–599 turns 344px into 258px. Landscape heights from 720 and
		// portrait widths from 640 match no band and keep the base values.
		return htmlSource;
	}
	
	/**
	 * Maps a language code, plus a country code for Chinese only, to a column of
	 * hiveIAPLocalizationArray. It returns -1 when nothing matches, so the caller can try another
	 * source. TextUtils.equals compares exactly and by case, and treats a null language as no
	 * match. So "en" gives 0, but "EN" or "en-US" give -1.
	 */
	private static int selectLanguage(String language, String country) {
		// Stays -1 unless a branch below matches; the first matching branch in the chain decides
		// the key.
		int nLanguageKey = -1;

		if(TextUtils.equals(language, "en")) {
			nLanguageKey = 0;
		} else if(TextUtils.equals(language, "ko")) {
			nLanguageKey = 1;
		} else if(TextUtils.equals(language, "fr")) {
			nLanguageKey = 2;
		} else if(TextUtils.equals(language, "de")) {
			nLanguageKey = 3;
		} else if(TextUtils.equals(language, "ja")) {
			nLanguageKey = 4;
		} else if(TextUtils.equals(language, "zh-hans")) {
			// The exact script-tagged Chinese codes are tested before the general zh prefix
			// branch, so they skip the country test.
			nLanguageKey = 5;
		} else if(TextUtils.equals(language, "zh-hant")) {
			nLanguageKey = 6;
		} else if(language != null && language.startsWith("zh")) {
			// Offset 3 is just past "zh" and one separator, so "zh_hant" or "zh-hant-tw" pick
			// traditional. Otherwise a TW, HK or MO country does: "zh" with "HK" gives 6, and
			// "zh-cn" with "US" gives 5. For the bare "zh", offset 3 lies past the end, so
			// startsWith returns false and does not throw.
			if(language.startsWith("hant", 3) ||
			   TextUtils.equals(country, "TW") ||
			   TextUtils.equals(country, "HK") ||
			   TextUtils.equals(country, "MO")) {
				nLanguageKey = 6;
			} else {
				// Any other zh code, including one with a null or unlisted country, falls to the
				// simplified column 5.
				nLanguageKey = 5;
			}
		} else if(TextUtils.equals(language, "ru")) {   //ru
			nLanguageKey = 7;
		} else if(TextUtils.equals(language, "es")) {  //es
			nLanguageKey = 8;
		} else if(TextUtils.equals(language, "pt")) {  //pt
			nLanguageKey = 9;
		} else if(TextUtils.equals(language, "id")) {  //id
			nLanguageKey = 10;
		} else if(TextUtils.equals(language, "vi")) {  //vi
			// Each key must equal the column of that language in every row, not its place in this
			// chain; "vi" lands on column 12 of each row.
			nLanguageKey = 12;
		} else if(TextUtils.equals(language, "th")) {  //th
			nLanguageKey = 13;
		} else if(TextUtils.equals(language, "it")) {  //it
			nLanguageKey = 14;
		} else if(TextUtils.equals(language, "tr")) {  //tr
			nLanguageKey = 15;
		}
		
		// The result is either a column index up to 15 or -1, and the caller must replace -1
		// before indexing the table.
		return nLanguageKey;
	}
	
	/**
	 * Picks a column in two passes, then fills the page with one string per table row. It never
	 * returns null, since createHTMLSource always builds a string. The first pass uses
	 * gameLanguage exactly as stored, so it matches only codes already written the way
	 * selectLanguage spells them. The second pass uses the other language value lowercased. Both
	 * passes share the upper-cased country.
	 */
	protected static String getShowPaymentLocalHTMLSource(Context context){
		// Each value is read through its own getDatas call. A null in any of the three is
		// tolerated by the code below.
		String language = ModuleManager.getDatas(context).getLanguage();
		String hiveCountry = ModuleManager.getDatas(context).getHiveCountry();
		String gameLanguage = ModuleManager.getDatas(context).getGameLanguage();
		
		// Lowercasing with Locale.US keeps the result independent of the device locale. Under a
		// Turkish default locale, for example, "IT" would lowercase with a dotless i and no longer
		// equal "it". Null becomes the empty string, which matches no branch.
		String languageCodeGame = (language != null ? language.toLowerCase(Locale.US) : "");
		// selectLanguage compares country codes in upper case, so "tw" becomes "TW" here; the
		// fixed locale again avoids locale-dependent case changes.
		String hiveCountryCode = (hiveCountry != null ? hiveCountry.toUpperCase(Locale.US) : "");
		// game language first, then device language, then English
		int nLanguageKey = selectLanguage(gameLanguage, hiveCountryCode);
		// -1 from the first pass means the game language was null, empty or not listed. Only then
		// is the second value tried, so a recognised game language always wins.
		if(nLanguageKey == -1) {
			nLanguageKey = selectLanguage(languageCodeGame, hiveCountryCode);
		}
		// If neither pass matched, column 0 is used; a game language "xx" with a second value "sw"
		// ends here with English text.
		if(nLanguageKey == -1) {
			nLanguageKey = 0;
		}
		
		// Each argument follows one pattern: row r at the chosen column, or row r at column 0 when
		// that entry is null or empty, so a partly translated column still yields a full page. The
		// row order must match createHTMLSource's parameter order. All seven are Strings, so a
		// swap would still compile.
		String html = createHTMLSource(
				!TextUtils.isEmpty(hiveIAPLocalizationArray[0][nLanguageKey]) ? hiveIAPLocalizationArray[0][nLanguageKey] : hiveIAPLocalizationArray[0][0],/*shopSelectTitle*/ 
				!TextUtils.isEmpty(hiveIAPLocalizationArray[1][nLanguageKey]) ? hiveIAPLocalizationArray[1][nLanguageKey] : hiveIAPLocalizationArray[1][0],//heading
				!TextUtils.isEmpty(hiveIAPLocalizationArray[2][nLanguageKey]) ? hiveIAPLocalizationArray[2][nLanguageKey] : hiveIAPLocalizationArray[2][0],//informText1
				!TextUtils.isEmpty(hiveIAPLocalizationArray[3][nLanguageKey]) ? hiveIAPLocalizationArray[3][nLanguageKey] : hiveIAPLocalizationArray[3][0],//informText2
				!TextUtils.isEmpty(hiveIAPLocalizationArray[4][nLanguageKey]) ? hiveIAPLocalizationArray[4][nLanguageKey] : hiveIAPLocalizationArray[4][0],//lebi
				!TextUtils.isEmpty(hiveIAPLocalizationArray[5][nLanguageKey]) ? hiveIAPLocalizationArray[5][nLanguageKey] : hiveIAPLocalizationArray[5][0],//google
				!TextUtils.isEmpty(hiveIAPLocalizationArray[6][nLanguageKey]) ? hiveIAPLocalizationArray[6][nLanguageKey] : hiveIAPLocalizationArray[6][0]);//notice
		
		// Nothing is cached, so each call reads the settings again and rebuilds the whole string.
		return html;
	}

}

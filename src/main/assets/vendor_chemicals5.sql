INSERT INTO bt_vendor_chemicals (id, chemicalName, linearFormula, weight, vendorId, sku, url) VALUES
(501, 'Ethidium bromide', 'C21H20BrN3', 394.31, 6, 'E6-0501', 'https://www.vendor-six.example/product/E6-0501'),
(502, 'Acrylamide', 'CH2=CHCONH2', 71.08, 6, 'E6-0502', 'https://www.vendor-six.example/product/E6-0502'),
(503, 'Ammonium persulfate', '(NH4)2S2O8', 228.20, 6, 'E6-0503', 'https://www.vendor-six.example/product/E6-0503')
